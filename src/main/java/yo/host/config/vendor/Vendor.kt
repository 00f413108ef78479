package yo.host.config.vendor

/** The store the app is built for. */
enum class Vendor { GOOGLE, HUAWEI }
