/*
 * Holds one landscape category (id, optional key, its cards and a loading flag) and writes it to
 * and reads it from a Parcel.
 */
package yo.host.ui.landscape.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A category of landscapes with its cards; a category whose cards are not loaded yet has none.
 */
class CategoryItem(@JvmField val id: String, @JvmField val key: String?) : Parcelable {
    @JvmField
    var items: List<LandscapeCardItem> = emptyList()

    @JvmField
    var isLoading = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(key)
        // createFromParcel must read in this same order: id, key, cards, then the flag.
        parcel.writeTypedList(items)
        // The boolean is stored as 1 or 0, and only 1 reads back as true.
        parcel.writeInt(if (isLoading) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryItem> {
            override fun createFromParcel(parcel: Parcel): CategoryItem {
                val category = CategoryItem(parcel.readString()!!, parcel.readString())
                category.items = parcel.createTypedArrayList(LandscapeCardItem.CREATOR)!!
                category.isLoading = parcel.readInt() == 1
                return category
            }

            override fun newArray(size: Int) = arrayOfNulls<CategoryItem>(size)
        }
    }
}
