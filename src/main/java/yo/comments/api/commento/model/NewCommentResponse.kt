package yo.comments.api.commento.model

import kotlinx.serialization.Serializable

@Serializable
data class NewCommentResponse(val success: Boolean = false, val commentHex: String = "", val html: String = "")
