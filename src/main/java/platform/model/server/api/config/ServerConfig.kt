package platform.model.server.api.config

/**
 * The one server setting: every server address the app uses starts with [serverUrl]. The system
 * property "yo.server" or an assignment points it elsewhere (the replacement in stubs/server).
 */
object ServerConfig {
    private const val DEFAULT_URL = "https://api.weather.example/"

    @JvmField
    var serverUrl: String = System.getProperty("yo.server") ?: DEFAULT_URL

    /**
     * The address of a server that the code names itself: that address while [serverUrl] is the
     * default, else [route] under [serverUrl].
     */
    @JvmStatic
    fun address(codeUrl: String, route: String): String = if (serverUrl == DEFAULT_URL) codeUrl else serverUrl + route
}
