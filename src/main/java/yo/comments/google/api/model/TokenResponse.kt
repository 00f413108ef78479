package yo.comments.google.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer of the OAuth2 token endpoint.
 */
@Serializable
class TokenResponse(@SerialName("access_token") val accessToken: String? = null)
