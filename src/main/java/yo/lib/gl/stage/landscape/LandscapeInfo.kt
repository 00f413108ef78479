package yo.lib.gl.stage.landscape

import rs.lib.mp.event.Signal
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo

/**
 * What the app knows of one landscape, kept in [LandscapeInfoCollection] by its id.
 */
class LandscapeInfo(val id: String) {
    private var serverInfo: ServerLandscapeInfo? = null
    private var liked = false

    /**
     * Dispatched by [invalidateAll] for those who show the info.
     */
    val onChange = Signal<LandscapeInfo>()

    fun getServerLandscapeInfo() = serverInfo

    fun setServerLandscapeInfo(info: ServerLandscapeInfo) {
        serverInfo = info
    }

    fun isLiked() = liked

    fun like() {
        liked = true
    }

    fun disLike() {
        liked = false
    }

    fun invalidateAll() {
        onChange.dispatch(this)
    }
}
