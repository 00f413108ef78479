package yo.lib.mp.model.location

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import platform.model.server.api.config.ServerConfig
import rs.lib.mp.json.JsonRequest
import yo.lib.model.server.LocationServer

/**
 * Loads a location's info from the location server into [LocationRepository].
 */
class LocationInfoLoadTask(val request: LocationInfoRequest) :
    JsonRequest(LocationServer.geti().composeLocationInfoUrl(ServerConfig.serverUrl, request)) {

    var info: WeatherLocation? = null
        private set

    override fun handleJson(json: JsonElement) {
        info = LocationRepository.add(LocationInfo(json.jsonObject))
    }
}
