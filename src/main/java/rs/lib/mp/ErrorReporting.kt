package rs.lib.mp

/**
 * Whether errors go to [CrashReporter].
 */
object ErrorReporting {
    /**
     * Both flags are plain mutable fields. Changing one notifies nothing.
     */
    var isEnabled = true
    var isSilenced = false
}
