package yo.host.ui.weather

/**
 * A row of the weather list; [type] is its view type (see WeatherAdapter).
 */
open class AdapterItem(val type: Int) {
    /**
     * Starts unchecked.
     */
    var isChecked = false

    /**
     * Shown in logs: the view type and the check state.
     */
    override fun toString() = "type=$type, checked=$isChecked"
}
