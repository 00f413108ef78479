package rs.lib.mp.astro

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import rs.lib.mp.geo.EarthPosition

/**
 * Where the sun stands, seen from a point on earth at the time set (low-precision solar formulas).
 */
class SunCalculator {
    /**
     * Epoch milliseconds, 0 until setTime is called.
     */
    private var time = 0L

    fun setTime(time: Long) {
        this.time = time
    }

    fun getSunPosition(p: EarthPosition): SunPosition {
        val d = time / 86400000.0 - 10957.5 // days since J2000.0
        val g = Math.toRadians(357.529 + 0.98560028 * d)
        // g is the sun's mean anomaly and l its ecliptic longitude, both in degrees before
        // conversion.
        val l = Math.toRadians(280.459 + 0.98564736 * d + 1.915 * sin(g) + 0.020 * sin(2 * g))
        val e = Math.toRadians(23.439 - 0.00000036 * d)
        val declination = asin(sin(e) * sin(l))
        val rightAscension = atan2(cos(e) * sin(l), cos(l))
        val siderealTime = Math.toRadians(280.46061837 + 360.98564736629 * d)
        // Longitude is added, so east counts as positive.
        val hourAngle = siderealTime + Math.toRadians(p.longitude.toDouble()) - rightAscension
        val lat = Math.toRadians(p.latitude.toDouble())
        // asin keeps the result within -90..90 degrees. Negative means below the horizon.
        val elevation = asin(sin(lat) * sin(declination) + cos(lat) * cos(declination) * cos(hourAngle))
        return SunPosition(Math.toDegrees(elevation))
    }
}

/**
 * [elevation] in degrees above the horizon.
 */
class SunPosition(@JvmField val elevation: Double)
