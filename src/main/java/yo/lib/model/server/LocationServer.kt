package yo.lib.model.server

import java.net.URLEncoder
import yo.lib.mp.model.location.LocationInfoRequest

/**
 * Addresses of the location server: place search and location info.
 */
class LocationServer {
    /**
     * Places whose names start with [query], at most [limit], named in language [lang].
     */
    fun composeLocationSearchUrl(serverUrl: String, query: String, lang: String, limit: Int, mode: String): String =
        "${serverUrl}location/search?q=${encode(query)}&lang=${encode(lang)}&limit=$limit&mode=${encode(mode)}"

    /**
     * The info of the location with the request's id, or else of the place nearest its position.
     */
    fun composeLocationInfoUrl(serverUrl: String, request: LocationInfoRequest): String {
        val id = request.locationId
        // An id wins over a position when both are set.
        if (id != null) return "${serverUrl}location/info?id=${encode(id)}"
        // Throws IllegalArgumentException when neither an id nor a position is set.
        val p = requireNotNull(request.position) { "no location id or position" }
        return "${serverUrl}location/info?lat=${p.latitude}&lon=${p.longitude}"
    }

    /**
     * Form encoding: a space becomes "+" and "&" becomes "%26".
     */
    private fun encode(s: String) = URLEncoder.encode(s, "UTF-8")

    companion object {
        private val instance = LocationServer()

        @JvmStatic
        fun geti() = instance
    }
}
