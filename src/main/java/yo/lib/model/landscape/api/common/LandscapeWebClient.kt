/*
 * Calls the landscape server's info, like and dislike routes for one landscape id. All three go
 * through request(), which builds the URL and, for votes, posts an empty text body. It then
 * decodes the reply into ServerLandscapeInfo.
 */
package yo.lib.model.landscape.api.common

import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import platform.model.server.api.config.ServerConfig
import rs.lib.mp.network.HttpClientProvider
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo

/**
 * Blocking client of the landscape server, at "landscape/" under the app's server address; null
 * when a request fails.
 */
class LandscapeWebClient {
    private fun request(route: String, serverId: Long, post: Boolean): ServerLandscapeInfo? {
        val builder = Request.Builder().url(ServerConfig.serverUrl + "landscape/" + route + "?id=" + serverId)
        if (post) builder.post(RequestBody.create(MediaType.get("text/plain"), ""))
        // A null result from fetch gives null without decoding. The Json below skips reply fields
        // the model doesn't declare.
        return HttpClientProvider.fetch(builder.build())?.let { json.decodeFromString<ServerLandscapeInfo>(it) }
    }

    fun getLandscapeInfo(serverId: Long) = request("info", serverId, false)

    fun like(serverId: Long) = request("like", serverId, true)

    fun dislike(serverId: Long) = request("dislike", serverId, true)

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
