package yo.host.settings

/**
 * The host's settings.
 */
class HostSettings {
    val current = CurrentSettings()
}
