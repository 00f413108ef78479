package yo.host.ui.weather

/**
 * The weather shown at the end of a row: a text and an icon drawable.
 */
class ItemAction {
    @JvmField
    var text: String? = null

    @JvmField
    var iconId: Int = 0

    override fun toString() = "$text/$iconId"
}
