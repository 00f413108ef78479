package yo.comments.api.commento.model

import kotlinx.serialization.Serializable

/**
 * A page of comments with their commenters by hex; totalCount counts the root comments of the page path.
 */
@Serializable
class CommentListResponse(
    private val comments: List<Comment> = emptyList(),
    private val commenters: Map<String, Commenter> = emptyMap(),
    private val totalCount: Int = 0
) {
    fun getComments() = comments

    fun getCommenters() = commenters

    /**
     * Zero when the server leaves the count out, so an empty page and a missing count look the
     * same.
     */
    fun getTotalCount() = totalCount
}
