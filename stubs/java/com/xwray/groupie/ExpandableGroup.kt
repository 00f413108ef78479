// Stand-in for the Groupie list library (see Group.kt).
package com.xwray.groupie

/**
 * A head row and its child groups, which show while the group is expanded. Positions of children
 * count from 1: position 0 is the head.
 */
open class ExpandableGroup(private val parent: Group) : Group {
    private val children = ArrayList<Group>()

    override var observer: (() -> Unit)? = null

    var isExpanded = false
        set(value) {
            field = value
            changed()
        }

    init {
        parent.observer = ::changed
        if (parent is ExpandableItem) {
            parent.setExpandableGroup(this)
        }
    }

    fun getChildCount() = children.size

    override val itemCount: Int
        get() = 1 + if (isExpanded) children.sumOf { it.itemCount } else 0

    override fun getItem(position: Int): Item<*> {
        if (position == 0) return parent.getItem(0)
        val (child, rest) = children.locate(position - 1)
        return child.getItem(rest)
    }

    fun getPosition(group: Group): Int {
        if (group === parent) return 0
        val index = children.indexOf(group)
        return if (index == -1) -1 else index + 1
    }

    fun add(group: Group) = add(children.size, group)

    fun add(index: Int, group: Group) {
        children.add(index, group)
        group.observer = ::changed
        changed()
    }

    fun remove(group: Group) {
        if (children.remove(group)) {
            changed()
        }
    }

    fun onToggleExpanded() {
        isExpanded = !isExpanded
    }

    /**
     * Every change reports one whole-list change, while Groupie's group reports the exact inserted
     * or removed range.
     */
    private fun changed() {
        observer?.invoke()
    }
}
