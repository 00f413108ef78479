package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler

/**
 * Replacement of the weather server's current weather of a location (/weather/current?location_id=),
 * the weather that places.json holds for each place.
 */
class CurrentWeatherServer : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        val place = exchange.params()["location_id"]?.let { LocationServer.find(it) }
        val weather = place?.get("weather")
        if (exchange.requestURI.path != "/weather/current" || weather == null) exchange.reply(404, "")
        else exchange.reply(200, weather.toString())
    }
}
