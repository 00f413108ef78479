package yo.host.ui.landscape

import android.os.Bundle

/**
 * What the landscape organizer loads: the categories of the ids in "categoryIds", or every
 * category when the bundle has none.
 */
class OrganizerParams private constructor(val categoryIds: List<String>?) {
    companion object {
        /**
         * A missing key gives null, which means every category; an empty list is kept as it is.
         */
        fun fromBundle(bundle: Bundle) = OrganizerParams(bundle.getStringArrayList("categoryIds"))
    }
}
