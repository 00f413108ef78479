/*
 * A point on earth; SunCalculator passes both fields through Math.toRadians, so they are read as
 * degrees.
 */
package rs.lib.mp.geo

data class EarthPosition(val latitude: Float, val longitude: Float)
