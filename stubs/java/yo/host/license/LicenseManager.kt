package yo.host.license

/**
 * Stand-in for the licence service (not rebuilt): it always refuses, so the full version is never on.
 */
class LicenseManager {
    fun isFullVersion(): Boolean = false
}
