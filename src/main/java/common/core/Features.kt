package common.core

/**
 * Features of this build.
 */
object Features {
    @JvmField
    var adsEnabled = true

    @JvmField
    var debugMode = false
}
