package yo.lib.gl.stage.landscape

import rs.lib.mp.event.Signal
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo

/**
 * What the app knows of one landscape, kept in [LandscapeInfoCollection] by its id: its server
 * info and like, its manifest, whether it is premium or native (bought), the premium trial's days
 * left and last stamp, and the user's view transform per orientation (1 landscape, 2 portrait).
 * [apply] stores the changes.
 */
class LandscapeInfo(val id: String) {
    private var serverInfo: ServerLandscapeInfo? = null
    /**
     * Not part of what LandscapeInfoCollection stores.
     */
    private var liked = false

    /**
     * Dispatched by [invalidateAll] for those who show the info.
     */
    val onChange = Signal<LandscapeInfo>()

    var manifest = LandscapeManifest(id)

    var isPremium = false

    var isNative = false

    var trialDaysCounter = 0

    var trialTimestamp = 0L

    private val orientations = arrayOf(OrientationInfo(), OrientationInfo())

    class OrientationInfo {
        @JvmField
        var transform: LandscapeTransform? = null
    }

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

    /**
     * 1 maps to the first slot; any other value maps to the portrait slot.
     */
    fun getOrientationInfo(orientation: Int): OrientationInfo = orientations[if (orientation == 1) 0 else 1]

    fun invalidateAll() {
        // Only marked here; nothing is saved until apply.
        LandscapeInfoCollection.markChanged(this)
        onChange.dispatch(this)
    }

    fun apply() {
        LandscapeInfoCollection.markChanged(this)
        // Saves every marked info, not only this one.
        LandscapeInfoCollection.apply()
    }
}
