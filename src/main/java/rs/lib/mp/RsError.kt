package rs.lib.mp

/**
 * An error with a message for the user and details for the log.
 */
class RsError(val id: String, val userMessage: String, val details: String? = null) {
    override fun toString() = "RsError($id, $userMessage, $details)"
}
