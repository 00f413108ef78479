// Stand-in for the Groupie list library (see Group.kt).
package com.xwray.groupie

/**
 * The head item of an [ExpandableGroup] learns its group, to toggle it.
 */
interface ExpandableItem {
    fun setExpandableGroup(onToggleListener: ExpandableGroup)
}
