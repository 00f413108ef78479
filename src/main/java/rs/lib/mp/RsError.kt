package rs.lib.mp

import rs.lib.mp.locale.Translator

/**
 * Why a task failed. [description] is the text the user may see (to translate); [summary] is it,
 * or else the id.
 */
class RsError @JvmOverloads constructor(val id: String, val details: String?, val description: String? = null) {
    /**
     * Without a description this is the bare id, e.g. "network".
     */
    val summary: String
        get() = description ?: id

    /** What the user is told. */
    val userMessage: String
        get() = Translator.translate(if (id == NETWORK) "Network error" else "Error")

    /**
     * A null details prints as the word null, e.g. "network: null".
     */
    override fun toString() = "$id: $details"

    companion object {
        /** The server could not be reached. */
        const val NETWORK = "network"
    }
}
