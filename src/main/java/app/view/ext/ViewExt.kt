package app.view.ext

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat

/**
 * Gets the [LayoutInflater] from [System Service][Context.getSystemService]
 * of this view's [Context].
 */
inline val View.inflater: LayoutInflater get() =
  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

/**
 * Gets drawable of the specified resource in view's context.
 */
fun View.getDrawableResource(id: Int) = ContextCompat.getDrawable(context, id)

/**
 * Gets color of the specified resource in view's context theme.
 */
fun View.getColorResource(id: Int) = ContextCompat.getColor(context, id)

/**
 * Gets the visibility of this view.
 */
inline val View.isVisible get() = visibility == View.VISIBLE

/**
 * Sets the visibility of this view.
 */
inline fun View.setVisibleOrGone(visible: Boolean) {
    // GONE also removes the view from layout, unlike INVISIBLE, so hiding it lets neighbouring
    // views take its space.
    visibility = if (visible) View.VISIBLE else View.GONE
}
