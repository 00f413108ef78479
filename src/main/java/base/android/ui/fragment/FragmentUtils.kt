/*
 * Removes the fragment with the given tag and applies the removal at once; an unknown tag does
 * nothing.
 */
package base.android.ui.fragment

import androidx.fragment.app.FragmentManager

object FragmentUtils {
    @JvmStatic
    fun removeFragmentByTag(fm: FragmentManager, tag: String) {
        val fragment = fm.findFragmentByTag(tag) ?: return
        fm.beginTransaction().remove(fragment).commitNow()
    }
}
