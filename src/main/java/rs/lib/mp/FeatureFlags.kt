package rs.lib.mp

/**
 * A plain mutable field. Nothing is notified when it changes.
 */
object FeatureFlags {
    /**
     * Landscape cards can be selected together.
     */
    @JvmField
    var selectionEnabled = true
}
