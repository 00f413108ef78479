package yo.lib.mp.model.weather

import android.content.Context
import app.lib.model.weather.data.WeatherLoadTask
import rs.lib.mp.task.Task
import yo.host.Host
import yo.lib.mp.model.location.WeatherLocation

/**
 * The weather providers: their names, the defaults, and the provider chosen for all locations
 * (per request id, "current" or "forecast"; null means the default).
 */
object WeatherManager {
    /**
     * Kept in insertion order. An id missing here has no name, so getProviderName returns null for
     * it.
     */
    private val NAMES = linkedMapOf(
        "foreca" to "Foreca",
        "foreca-nowcasting" to "Foreca Nowcasting",
        "metar" to "METAR",
        "aeris" to "Aeris"
    )

    /**
     * Read again on every access, so nothing is cached across calls.
     */
    private val store
        get() = Host.geti().getSharedPreferences("weather", Context.MODE_PRIVATE)

    /**
     * The providers that can be chosen for [requestId].
     */
    @JvmStatic
    fun getProviderIds(requestId: String): List<String> =
        if (requestId == "current") listOf("foreca", "foreca-nowcasting", "metar") else listOf("foreca", "metar")

    @JvmStatic
    fun getProviderName(id: String?): String? = NAMES[id]

    @JvmStatic
    fun getName(id: String?): String? = getProviderName(id)

    /**
     * Falls back to the raw id, and to "" when the id is null.
     */
    @JvmStatic
    fun getDisplayName(id: String?): String = getProviderName(id) ?: id.orEmpty()

    /**
     * The same default for every request id.
     */
    @JvmStatic
    fun getDefaultProviderId(requestId: String): String = "foreca"

    @JvmStatic
    fun getDefaultProvider(requestId: String): String = getDefaultProviderId(requestId)

    @JvmStatic
    fun getProviderTitle(requestId: String, id: String?): CharSequence = getProviderName(id) ?: id ?: ""

    @JvmStatic
    fun getProviderId(requestId: String): String? = store.getString("provider_$requestId", null)

    @JvmStatic
    fun getProviderFor(requestId: String): String? = getProviderId(requestId)

    @JvmStatic
    fun setProviderId(requestId: String, providerId: String?) {
        // An empty id is stored as null. A null put removes the key, so the choice reads back as
        // unset and resolveProviderId falls through to the default.
        store.edit().putString("provider_$requestId", providerId?.ifEmpty { null }).apply()
    }

    /** [own], a location's provider for [requestId], else the one for all locations, else the default. */
    @JvmStatic
    fun resolveProviderId(own: String?, requestId: String): String = own ?: getProviderId(requestId) ?: getDefaultProviderId(requestId)

    /**
     * Loads the current weather and the forecast of [location], each from the provider the location chose,
     * else the one for all locations, else the default, as one task, announced on the location's weather.
     */
    @JvmStatic
    fun update(location: WeatherLocation, manual: Boolean): Task {
        // One load per request id, each resolving its provider separately, so "current" and
        // "forecast" may come from different providers.
        val loads = listOf("current", "forecast").map {
            val request = WeatherRequest(location.id, it, resolveProviderId(location.getProviderId(it), it))
            // An automatic update loads in the background.
            request.background = !manual
            WeatherLoadTask(location, request)
        }
        val task = object : Task() {
            // Both loads are fetched inside this one task's run.
            override fun doRun() = loads.forEach { it.fetch() }
        }
        task.children.addAll(loads)
        task.isManual = manual
        // Results are applied only once the whole task has finished, and then for both requests
        // together.
        task.onFinishSignal.add { loads.forEach { it.applyResult() } }
        location.weather.launch(task)
        return task
    }
}
