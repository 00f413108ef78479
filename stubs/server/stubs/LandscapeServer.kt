package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler

/**
 * Replacement of the landscape server: likes and downloads per server id; like and dislike count.
 */
class LandscapeServer : HttpHandler {
    private val likes = HashMap<Long, Int>()
    private val downloads = HashMap<Long, Int>()

    @Synchronized
    fun setCounts(serverId: Long, likeCount: Int, downloadCount: Int) {
        likes[serverId] = likeCount
        downloads[serverId] = downloadCount
    }

    @Synchronized
    fun likes(serverId: Long) = likes[serverId] ?: 0

    @Synchronized
    override fun handle(exchange: HttpExchange) {
        val id = exchange.params()["id"]?.toLongOrNull()
        if (id == null) {
            exchange.reply(400, """{"error":"no id"}""")
            return
        }
        when (exchange.requestURI.path.removePrefix("/landscape/")) {
            "info" -> Unit
            "like" -> likes[id] = likes(id) + 1
            "dislike" -> likes[id] = maxOf(0, likes(id) - 1)
            else -> {
                exchange.reply(404, """{"error":"not found"}""")
                return
            }
        }
        exchange.reply(200, """{"likesCount":${likes(id)},"downloadsCount":${downloads[id] ?: 0}}""")
    }
}
