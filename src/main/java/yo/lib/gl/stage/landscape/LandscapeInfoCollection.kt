package yo.lib.gl.stage.landscape

object LandscapeInfoCollection {
    private val infos = HashMap<String, LandscapeInfo>()

    @JvmStatic
    fun get(id: String): LandscapeInfo? = infos[id]

    @JvmStatic
    fun put(info: LandscapeInfo) {
        infos[info.id] = info
    }
}
