package yo.host.license

/**
 * Stand-in for the licence service (not rebuilt): it always refuses, so the full version is never on
 * and no native (bought) landscape licence is held. Premium landscape trials stay offered.
 */
class LicenseManager {
    fun isFullVersion(): Boolean = false

    fun hasNativeLicense(): Boolean = false

    fun isTrialEnabled(): Boolean = true
}
