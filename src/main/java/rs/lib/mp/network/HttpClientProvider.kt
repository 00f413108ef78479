package rs.lib.mp.network

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * The app's one HTTP client.
 */
object HttpClientProvider {
    @JvmStatic
    val client: OkHttpClient by lazy { OkHttpClient() }

    /** The body of the answer to [request], at once; null when the request fails or the server refuses it. */
    @JvmStatic
    fun fetch(request: Request): String? = try {
        // Blocks the calling thread. A non-2xx answer gives null, and use closes the response.
        client.newCall(request).execute().use { response -> if (response.isSuccessful) response.body()?.string() else null }
    } catch (e: IOException) {
        null
    }
}
