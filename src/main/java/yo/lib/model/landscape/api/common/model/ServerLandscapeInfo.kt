package yo.lib.model.landscape.api.common.model

import kotlinx.serialization.Serializable

/**
 * What the landscape server counts for a landscape.
 */
@Serializable
class ServerLandscapeInfo(private var likesCount: Int = 0, private val downloadsCount: Int = 0) {
    fun getLikesCount() = likesCount

    /**
     * Only the likes are settable; the downloads are fixed once decoded.
     */
    fun setLikesCount(value: Int) {
        likesCount = value
    }

    fun getDownloadsCount() = downloadsCount
}
