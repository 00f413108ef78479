package rs.lib.mp.time

/**
 * A moment as read on the clock of a time zone [tzOffset] hours from UTC.
 */
class DateTime(val millis: Long, val tzOffset: Float) {
    /** Milliseconds since midnight on the local clock. */
    val localMillisOfDay: Long
        get() = Math.floorMod(millis + (tzOffset * 3600000).toLong(), 86400000L)

    /**
     * E.g. millis 0 with tzOffset -5 gives localMillisOfDay 68400000. floorMod keeps the result
     * non-negative.
     */
    companion object {
        @JvmStatic
        fun fromMillis(millis: Long, tzOffset: Float) = DateTime(millis, tzOffset)
    }
}
