package rs.lib.mp

/**
 * A plain mutable field. Nothing is notified when it changes.
 */
object LibFlags {
    /**
     * Signing in to comment is offered.
     */
    var loginEnabled = true
}
