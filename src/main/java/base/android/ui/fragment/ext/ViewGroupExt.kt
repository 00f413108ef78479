package base.android.ui.fragment.ext

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.view.ext.inflater

/**
 * A fragment's views can go only into a view of a fragment activity.
 */
fun ViewGroup.canHostFragment(): Boolean = context is FragmentActivity

/**
 * Returns the group's inflater extension, under the name callers expect.
 */
fun ViewGroup.getLayoutInflater(): LayoutInflater = inflater
