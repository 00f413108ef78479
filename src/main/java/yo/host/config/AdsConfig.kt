package yo.host.config

import common.core.Features

/**
 * Whether ads show: only in a build with ads, and never for a premium user. No purchase can be made in
 * this build (the store is not part of it), so the user is not premium unless a test says so.
 */
class AdsConfig {
    /**
     * Nothing here sets premium, so it stays false unless a caller sets it.
     */
    var premium = false

    fun isEnabled(): Boolean = Features.adsEnabled

    fun isPremium(): Boolean = premium
}
