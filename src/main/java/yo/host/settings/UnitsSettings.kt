package yo.host.settings

/**
 * Units the weather is shown in.
 */
class UnitsSettings {
    /**
     * Held in memory only, so it starts as metric on every start.
     */
    var isMetric = true
}
