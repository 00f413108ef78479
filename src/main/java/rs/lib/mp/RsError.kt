package rs.lib.mp

/**
 * Why a task failed. [description] is the text the user may see (to translate); [summary] is it,
 * or else the id.
 */
class RsError @JvmOverloads constructor(val id: String, val details: String?, val description: String? = null) {
    val summary: String
        get() = description ?: id

    override fun toString() = "$id: $details"
}
