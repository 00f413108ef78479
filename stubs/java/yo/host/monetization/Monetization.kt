package yo.host.monetization

/**
 * Stand-in for the ads service (not rebuilt): no ads are shown, so rewards (days without ads) are
 * off and a granted reward does nothing.
 */
class Monetization {
    val rewards = Rewards()

    class Rewards {
        fun isEnabled(): Boolean = false

        fun grant() {}
    }
}
