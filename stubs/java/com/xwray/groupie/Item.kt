// Stand-in for the Groupie list library (see Group.kt).
package com.xwray.groupie

/**
 * One row, drawn from the layout [getLayout].
 */
abstract class Item<VH : ViewHolder> : Group {
    override val itemCount: Int
        get() = 1

    override var observer: (() -> Unit)? = null

    override fun getItem(position: Int): Item<*> = this

    abstract fun getLayout(): Int

    abstract fun bind(viewHolder: VH, position: Int)
}
