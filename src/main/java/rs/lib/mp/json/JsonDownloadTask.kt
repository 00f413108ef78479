/*
 * A task that fetches the URL with a GET on a worker thread and parses the body into a JSON tree.
 * Any status other than 200 is thrown as an IOException, which the task base turns into a network
 * error; a parse failure is some other exception and becomes a general error.
 */
package rs.lib.mp.json

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import rs.lib.mp.task.Task

/**
 * Downloads the JSON at [url] (GET); [json] holds it after success.
 */
open class JsonDownloadTask(val url: String) : Task() {
    var json: JsonElement? = null
        private set

    /** The text loaded, for error reports. */
    var debugData: String? = null
        private set

    override fun doRun() {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // Both connecting and each read are limited to 15 seconds, so a stalled server ends
            // the task with an error instead of holding a pool thread.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP $code, url=$url")
            }
            val text = connection.inputStream.use { it.readBytes().decodeToString() }
            // Stored before parsing, so the raw text is kept even when parsing throws.
            debugData = text
            json = Json.parseToJsonElement(text)
        } finally {
            // Runs on every path, including the thrown status error, so the connection is always
            // released.
            connection.disconnect()
        }
    }
}
