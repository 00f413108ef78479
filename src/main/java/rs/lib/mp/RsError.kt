package rs.lib.mp

import rs.lib.mp.locale.Translator

/**
 * Why a task failed.
 */
class RsError(val id: String, val details: String?) {
    /** What the user is told. */
    val userMessage: String
        get() = Translator.translate(if (id == NETWORK) "Network error" else "Error")

    companion object {
        /** The server could not be reached. */
        const val NETWORK = "network"
    }

    override fun toString() = "$id: $details"
}
