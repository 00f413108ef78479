package platform.model.server.api.config

/**
 * The one server setting: every server address the app uses starts with [serverUrl]. The system
 * property "yo.server" or an assignment points it elsewhere (the replacement in stubs/server).
 */
object ServerConfig {
    @JvmField
    var serverUrl: String = System.getProperty("yo.server") ?: "https://api.weather.example/"
}
