package rs.lib.mp.network

import okhttp3.OkHttpClient

/**
 * The app's one HTTP client.
 */
object HttpClientProvider {
    @JvmStatic
    val client: OkHttpClient by lazy { OkHttpClient() }
}
