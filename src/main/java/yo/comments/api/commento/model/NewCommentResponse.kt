/*
 * The comment server's answer to a new comment; a field the answer lacks reads as false or an
 * empty string.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.Serializable

@Serializable
class NewCommentResponse(private val success: Boolean = false, private val commentHex: String = "", private val html: String = "") {
    fun getSuccess() = success

    fun getCommentHex() = commentHex

    fun getHtml() = html
}
