/*
 * Wraps the View extension as a plain function that takes the view as an argument.
 */
package app.core.ui.android.view

import android.view.View
import app.view.ext.setVisibleOrGone

fun setVisibleOrGone(view: View, visible: Boolean) = view.setVisibleOrGone(visible)
