package yo.host.monetization

/**
 * Stand-in for the ads service (not rebuilt): no ads are shown, so rewards (days without ads) are
 * off; a granted reward is only remembered.
 */
class Monetization {
    val rewards = Rewards()

    class Rewards {
        var grantedAt = 0L
            private set

        fun isEnabled(): Boolean = false

        fun grant() {
            grantedAt = System.currentTimeMillis()
        }
    }
}
