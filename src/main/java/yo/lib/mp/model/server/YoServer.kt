package yo.lib.mp.model.server

import java.util.Hashtable
import platform.model.server.api.config.ServerConfig

/**
 * The weather server, under the app's one server setting.
 */
object YoServer {
    /**
     * Read on each access, so a change of the server setting applies to the next request.
     */
    val serverUrl: String
        get() = ServerConfig.serverUrl + "weather/"

    /**
     * Names this app to the server.
     */
    const val clientId = "android"

    /**
     * Further query parameters sent with each request.
     */
    val parameters = Hashtable<String, String>()
}
