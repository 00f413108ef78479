package rs.lib.mp.json

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import rs.lib.mp.RsError
import rs.lib.mp.locale.Translator
import rs.lib.mp.task.Task
import rs.lib.mp.thread.ThreadController

/**
 * Loads the JSON at [url] (GET) off the main thread and ends on the main thread.
 */
open class JsonRequest(val url: String) : Task() {
    var json: JsonElement? = null
        private set

    /** The response text, for error reports. */
    var debugData: String? = null
        private set

    override fun doStart() {
        val main = ThreadController.main
        executor.execute {
            val text = try {
                read()
            } catch (e: IOException) {
                main.post { loaded(null, e) }
                return@execute
            }
            main.post { loaded(text, null) }
        }
    }

    private fun read(): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        try {
            if (connection.responseCode >= 400) throw IOException("HTTP ${connection.responseCode}")
            return connection.inputStream.use { it.readBytes().decodeToString() }
        } finally {
            connection.disconnect()
        }
    }

    private fun loaded(text: String?, e: Exception?) {
        if (isCancelled) return
        if (text == null) {
            done(RsError("network", Translator.translate("Network error"), "$url: $e"))
            return
        }
        debugData = text
        try {
            val value = Json.parseToJsonElement(text)
            json = value
            handleJson(value)
        } catch (e: Exception) {
            done(RsError("server", Translator.translate("Server error"), "$url: $e"))
            return
        }
        done(null)
    }

    /**
     * Reads the loaded JSON on the main thread; throws when it is not what was asked for.
     */
    protected open fun handleJson(json: JsonElement) {
    }

    companion object {
        private val executor = Executors.newCachedThreadPool { r -> Thread(r, "json").apply { isDaemon = true } }
    }
}
