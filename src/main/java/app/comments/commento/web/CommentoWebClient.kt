/*
 * Sends each comment-server call as a JSON POST and parses the reply into the type the caller asks
 * for. Every public method names a route and its fields and passes them to post. post turns each
 * value into a JSON string, keeping null as a JSON null, and adds the route to the server address.
 * It then runs the request through the shared HTTP client and decodes the reply text.
 * checkOAuthCallback decodes a plain JSON object and reads only its "success" flag.
 */
package app.comments.commento.web

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import platform.model.server.api.config.ServerConfig
import rs.lib.mp.network.HttpClientProvider
import yo.comments.api.commento.model.CommentListResponse
import yo.comments.api.commento.model.ContextResponse
import yo.comments.api.commento.model.DeleteCommentResponse
import yo.comments.api.commento.model.NewCommentResponse
import yo.comments.api.commento.model.NewTokenResponse
import yo.comments.api.commento.model.SelfResponse

/**
 * Blocking client of the comment server, at "comments/" under the app's server address. Every call
 * gives null when the request fails or the server refuses it.
 */
class CommentoWebClient {
    /**
     * Unknown keys in a reply are skipped, so a response class needs only the fields it reads.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private inline fun <reified T> post(route: String, vararg params: Pair<String, Any?>): T? {
        // Every value is sent as a string: a page of 2 goes out as "2", not as the number 2.
        val body = JsonObject(params.associate { (k, v) -> k to JsonPrimitive(v?.toString()) }).toString()
        val request = Request.Builder()
            .url(ServerConfig.serverUrl + "comments/" + route)
            .post(RequestBody.create(MediaType.get("application/json"), body))
            .build()
        // A null from the fetch ends the call with null. Otherwise the text is decoded as T, and
        // decodeFromString throws when the text does not match T.
        val text = HttpClientProvider.fetch(request) ?: return null
        return json.decodeFromString<T>(text)
    }

    fun getRootComments(commenterToken: String, path: String, page: Int, pageSize: Int): CommentListResponse? =
        post("list", "commenterToken" to commenterToken, "path" to path, "page" to page, "pageSize" to pageSize)

    fun getSubTreeComments(commenterToken: String, path: String, parentHex: String): CommentListResponse? =
        post("subtree", "commenterToken" to commenterToken, "path" to path, "parentHex" to parentHex)

    fun requestContext(commentHex: String): ContextResponse? = post("context", "commentHex" to commentHex)

    fun newComment(commenterToken: String, path: String, markdown: String, parentHex: String): NewCommentResponse? =
        post("new", "commenterToken" to commenterToken, "path" to path, "markdown" to markdown, "parentHex" to parentHex)

    fun deleteComment(commenterToken: String, commentHex: String): DeleteCommentResponse? =
        post("delete", "commenterToken" to commenterToken, "commentHex" to commentHex)

    fun getSelf(commenterToken: String): SelfResponse? = post("self", "commenterToken" to commenterToken)

    fun requestNewToken(): NewTokenResponse? = post("token/new")

    /**
     * True only when the reply is a JSON object whose "success" is the boolean true. A failed
     * request, a missing key or a non-boolean value gives false.
     */
    fun checkOAuthCallback(commenterToken: String, accessToken: String): Boolean =
        post<JsonObject>("oauth/google", "commenterToken" to commenterToken, "accessToken" to accessToken)
            ?.get("success")?.jsonPrimitive?.booleanOrNull == true
}
