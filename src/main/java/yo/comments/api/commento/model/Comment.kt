package yo.comments.api.commento.model

import kotlinx.serialization.Serializable

/**
 * One comment as the comment server sends it; creationDate reads "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
 */
@Serializable
data class Comment(
    val commentHex: String,
    val commenterHex: String,
    val markdown: String = "",
    val html: String = "",
    val parentHex: String = "root",
    val isRoot: Boolean = false,
    val repliesCount: Int = 0,
    val creationDate: String = ""
)
