package rs.lib.mp.time

object TimeUtil {
    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
