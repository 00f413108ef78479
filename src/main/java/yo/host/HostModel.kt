package yo.host

import yo.host.license.LicenseManager

class HostModel {
    val licenseManager = LicenseManager()
}
