package rs.lib.mp

/**
 * Why a task failed.
 */
class RsError(val id: String, val details: String?) {
    override fun toString() = "$id: $details"
}
