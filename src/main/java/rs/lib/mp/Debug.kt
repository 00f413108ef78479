package rs.lib.mp

/**
 * The debug switch: debug-only checks run when it is on. The other switches are all off in a normal run.
 */
object Debug {
    @JvmField
    var enabled = false

    val debug: Boolean
        get() = enabled

    /** Faults that are otherwise only reported are thrown. */
    @JvmField
    var throwOnError = false

    @JvmField
    var isTestMode = false

    @JvmStatic
    val isEnabled: Boolean
        get() = enabled

    @JvmStatic
    fun getStackTraceString(): String = android.util.Log.getStackTraceString(Throwable())

    /** Throw where a release build would only log. */
    @JvmField
    var check = false

    /** Hours one screen width of landscape drag moves the time, NaN for the default. */
    @JvmField
    var hoursPerScreen = Float.NaN

    /** Let the pinch detector's quick scale (double tap and drag) act. */
    @JvmField
    var quickScale = false

    @JvmField
    var squareSurface = false

    @JvmField
    var demo = false

    @JvmField
    var debugRender = false

    @JvmField
    var preserveContext = false

    /** Keep the GL surface running while paused until the renderer lets it go. */
    @JvmField
    var keepAlive = false

    @JvmField
    var noParallax = false
}
