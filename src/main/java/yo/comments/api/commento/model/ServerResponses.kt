/*
 * Small answers of the comment server, read with kotlinx.serialization. A field missing from the
 * JSON takes its default of false, an empty string or null, and the getters expose the private
 * fields.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.Serializable

@Serializable
class ContextResponse(private val rootParentHex: String = "") {
    fun getRootParentHex() = rootParentHex
}

@Serializable
class DeleteCommentResponse(private val success: Boolean = false, private val message: String? = null) {
    fun getSuccess() = success

    fun getMessage() = message
}

@Serializable
class SelfResponse(private val commenter: Commenter? = null) {
    fun getCommenter() = commenter
}

@Serializable
class NewTokenResponse(private val success: Boolean = false, private val commenterToken: String? = null) {
    fun getSuccess() = success

    fun getCommenterToken() = commenterToken
}
