package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Working replacement of the app's servers, on 127.0.0.1: one program, one route group per server.
 * Run it with ServerConfig.serverUrl pointed at [url].
 */
class StubServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val google = GoogleServer()
    val comments = CommentServer(google)
    val landscapes = LandscapeServer()
    val weather = WeatherServer()

    init {
        // route groups: each path prefix is one of the app's servers
        server.createContext("/google/", google)
        server.createContext("/comments/", comments)
        server.createContext("/landscape/", landscapes)
        server.createContext("/weather/", weather)
        server.createContext("/location/", LocationServer())
    }

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): StubServer = apply { server.start() }

    fun stop() = server.stop(0)

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = StubServer(args.firstOrNull()?.toInt() ?: 8085).start()
            println("stub server at ${stub.url}")
        }
    }
}

/** Query or form parameters of a request. */
fun HttpExchange.params(): Map<String, String> {
    val text = (requestURI.rawQuery ?: "") + "&" + requestBody.readBytes().decodeToString()
    return text.split('&').filter { '=' in it }.associate {
        val (k, v) = it.split('=', limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }
}

fun HttpExchange.reply(code: Int, body: String, type: String = "application/json") {
    val bytes = body.toByteArray()
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

/** A text member of a record of the replacement's data (places.json, stations.json). */
fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

/** A number member of a record of the replacement's data. */
fun JsonObject.number(key: String) = getValue(key).jsonPrimitive.double
