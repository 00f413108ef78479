// Stand-in for the Groupie list library (com.xwray.groupie), which no registry here serves: groups of
// RecyclerView rows, with expandable groups, written from the calls this app makes.
package com.xwray.groupie

/**
 * A run of rows: an item is one row, a group holds several. A change is passed up to the adapter.
 */
interface Group {
    val itemCount: Int

    fun getItem(position: Int): Item<*>

    /**
     * One observer only, unlike Groupie's register methods.
     */
    var observer: (() -> Unit)?
}

/**
 * The group that holds the row at the position, and the row's position within it.
 */
internal fun List<Group>.locate(position: Int): Pair<Group, Int> {
    var rest = position
    for (group in this) {
        if (rest < group.itemCount) return group to rest
        rest -= group.itemCount
    }
    throw IndexOutOfBoundsException("position $position of ${sumOf { it.itemCount }}")
}
