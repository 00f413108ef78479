/*
 * A commenter as the comment server sends it; name may be absent.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.Serializable

@Serializable
data class Commenter(val commenterHex: String, val name: String? = null)
