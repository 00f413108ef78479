package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Replacement of the comment server: threads per page path ("/l/<id>"), pages of root comments
 * (newest first) with their replies to the third level, sub-trees, new comments, deleting one's own,
 * commenter tokens, and sign-in with a Google access token from [google].
 */
class CommentServer(private val google: GoogleServer) : HttpHandler {
    private class Stored(val hex: String, val path: String, val commenterHex: String, val markdown: String,
                         val parentHex: String, val date: String)

    private val comments = ArrayList<Stored>()
    private val commenters = LinkedHashMap<String, String>()
    private val tokens = HashMap<String, String?>()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    private fun hex() = UUID.randomUUID().toString().replace("-", "")

    /** The hex of the commenter of that name, a new one for a name not seen before. */
    private fun commenterHexOf(name: String) = commenters.entries.firstOrNull { it.value == name }?.key ?: hex().also { commenters[it] = name }

    /**
     * Adds a comment as the commenter of that name; gives its hex.
     */
    @Synchronized
    fun addComment(path: String, author: String, markdown: String, parentHex: String = "root"): String {
        val commenterHex = commenterHexOf(author)
        val hex = hex()
        comments.add(Stored(hex, path, commenterHex, markdown, parentHex, dateFormat.format(Date())))
        return hex
    }

    @Synchronized
    fun count(path: String) = comments.count { it.path == path }

    /**
     * Every commenter token stops working, as when the server has expired them.
     */
    @Synchronized
    fun forgetTokens() = tokens.clear()

    private fun children(hex: String) = comments.filter { it.parentHex == hex }

    private fun depthFirst(item: Stored, maxLevel: Int, level: Int = 1): List<Stored> =
        listOf(item) + if (level < maxLevel) children(item.hex).flatMap { depthFirst(it, maxLevel, level + 1) } else emptyList()

    private fun listJson(items: List<Stored>, totalCount: Int) = buildJsonObject {
        put("comments", buildJsonArray {
            for (c in items) add(buildJsonObject {
                put("commentHex", c.hex)
                put("commenterHex", c.commenterHex)
                put("markdown", c.markdown)
                put("html", "<p>${c.markdown}</p>")
                put("parentHex", c.parentHex)
                put("isRoot", c.parentHex == "root")
                put("repliesCount", children(c.hex).size)
                put("creationDate", c.date)
            })
        })
        put("commenters", buildJsonObject {
            for (hex in items.map { it.commenterHex }.toSet()) put(hex, commenter(hex))
        })
        put("totalCount", totalCount)
    }

    private fun commenter(hex: String) = buildJsonObject {
        put("commenterHex", hex)
        put("name", commenters[hex])
    }

    @Synchronized
    override fun handle(exchange: HttpExchange) {
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
        fun param(key: String) = (body[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
        val commenterHex = tokens[param("commenterToken")]
        val path = param("path")
        val result: JsonObject? = when (exchange.requestURI.path.removePrefix("/comments/")) {
            "list" -> {
                val roots = comments.filter { it.path == path && it.parentHex == "root" }.reversed()
                val size = param("pageSize")!!.toInt()
                val page = roots.drop((param("page")!!.toInt() - 1) * size).take(size)
                listJson(page.flatMap { depthFirst(it, 3) }, roots.size)
            }
            "subtree" -> comments.find { it.hex == param("parentHex") && it.path == path }
                ?.let { listJson(depthFirst(it, Int.MAX_VALUE), 1) }
            "context" -> {
                var item = comments.find { it.hex == param("commentHex") }
                while (item != null && item.parentHex != "root") item = comments.find { it.hex == item!!.parentHex }
                item?.let { buildJsonObject { put("rootParentHex", it.hex) } }
            }
            "new" -> {
                val parent = param("parentHex")!!
                if (commenterHex == null || (parent != "root" && comments.none { it.hex == parent && it.path == path })) {
                    buildJsonObject { put("success", false) }
                } else {
                    val hex = addComment(path!!, commenters[commenterHex]!!, param("markdown")!!, parent)
                    buildJsonObject {
                        put("success", true)
                        put("commentHex", hex)
                        put("html", "<p>${param("markdown")}</p>")
                    }
                }
            }
            "delete" -> {
                val item = comments.find { it.hex == param("commentHex") }
                if (item == null || item.commenterHex != commenterHex) {
                    buildJsonObject {
                        put("success", false)
                        put("message", "not allowed")
                    }
                } else {
                    comments.removeAll(depthFirst(item, Int.MAX_VALUE).toSet())
                    buildJsonObject { put("success", true) }
                }
            }
            "self" -> commenterHex?.let { buildJsonObject { put("commenter", commenter(it)) } }
            "token/new" -> {
                val token = hex()
                tokens[token] = null
                buildJsonObject {
                    put("success", true)
                    put("commenterToken", token)
                }
            }
            "oauth/google" -> {
                val account = google.accountOf(param("accessToken") ?: "")
                val token = param("commenterToken")
                val ok = account != null && token != null && tokens.containsKey(token)
                if (ok) {
                    tokens[token!!] = commenterHexOf(account!!)
                }
                buildJsonObject { put("success", ok) }
            }
            else -> null
        }
        if (result == null) exchange.reply(404, """{"error":"not found"}""") else exchange.reply(200, result.toString())
    }
}
