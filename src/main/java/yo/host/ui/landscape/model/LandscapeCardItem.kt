/*
 * Holds one landscape card: the landscape id, an optional name and type, a server id, and the
 * selected and isSelectable flags. Everything except landscapeInfo is parcelled field by field.
 */
package yo.host.ui.landscape.model

import android.os.Parcel
import android.os.Parcelable
import yo.lib.gl.stage.landscape.LandscapeInfo

/**
 * One landscape card of a category. The landscape info is looked up again after parcelling.
 */
class LandscapeCardItem(
    @JvmField val landscapeId: String,
    @JvmField val name: String?,
    @JvmField val type: String?,
    @JvmField val serverId: Long
) : Parcelable {
    @JvmField
    var selected = false

    @JvmField
    var isSelectable = true

    /**
     * Not written to the parcel, so a card read from a Parcel starts with null here.
     */
    @JvmField
    var landscapeInfo: LandscapeInfo? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(landscapeId)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeLong(serverId)
        // The flags follow the four constructor values as 1 or 0; createFromParcel reads them back
        // in exactly this order.
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeInt(if (isSelectable) 1 else 0)
    }

    override fun describeContents() = 0

    /**
     * Shows only the id and selection; equals is not overridden, so two cards with the same id are
     * still different objects.
     */
    override fun toString() = "LandscapeCardItem(id=$landscapeId, selected=$selected)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LandscapeCardItem> {
            override fun createFromParcel(parcel: Parcel): LandscapeCardItem {
                val item = LandscapeCardItem(parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readLong())
                item.selected = parcel.readInt() == 1
                item.isSelectable = parcel.readInt() == 1
                return item
            }

            override fun newArray(size: Int) = arrayOfNulls<LandscapeCardItem>(size)
        }
    }
}
