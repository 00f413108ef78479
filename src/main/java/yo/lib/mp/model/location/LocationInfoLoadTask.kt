package yo.lib.mp.model.location

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import platform.model.server.api.config.ServerConfig
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.JsonDownloadTask
import yo.lib.model.server.LocationServer

/**
 * Loads a location's info from the location server into [LocationRepository], as [info]. The info is
 * read on the main thread, where the models live.
 */
class LocationInfoLoadTask(val request: LocationInfoRequest) :
    JsonDownloadTask(LocationServer.geti().composeLocationInfoUrl(ServerConfig.serverUrl, request)) {

    var info: WeatherLocation? = null
        private set

    init {
        // info stays null on failure. A success also stores the location in the repository.
        onFinishSignal.add(EventListener { if (isSuccess) info = read(json!!.jsonObject) })
    }

    /**
     * Downloads the info at once, on the calling thread.
     */
    fun load(): JsonObject {
        doRun()
        // json!! throws when the download left no json.
        return json!!.jsonObject
    }

    companion object {
        /**
         * Replaces any location held under the same id.
         */
        @JvmStatic
        fun read(json: JsonObject): WeatherLocation = LocationRepository.add(LocationInfo().apply { readFrom(json) })
    }
}
