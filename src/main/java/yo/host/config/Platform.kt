/*
 * The store vendor this build targets, a mutable field read from Java, GOOGLE at start.
 */
package yo.host.config

import yo.host.config.vendor.Vendor

object Platform {
    @JvmField
    var current = Vendor.GOOGLE
}
