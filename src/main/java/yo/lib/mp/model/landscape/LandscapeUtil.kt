package yo.lib.mp.model.landscape

/**
 * One dot anywhere makes an id count as a package name.
 */
object LandscapeUtil {
    /**
     * Native landscapes are named by their package ("com.example.village"); server landscapes by a
     * short id, which has no package.
     */
    @JvmStatic
    fun findPackageName(landscapeId: String): String? = if (landscapeId.contains('.')) landscapeId else null
}
