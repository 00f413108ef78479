// Stand-in for the Groupie list library (see Group.kt).
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the rows of its groups in order; any change of a group redraws the list.
 */
open class GroupAdapter<VH : ViewHolder> : RecyclerView.Adapter<VH>() {
    private val groups = ArrayList<Group>()

    fun add(group: Group) = add(groups.size, group)

    fun add(index: Int, group: Group) {
        groups.add(index, group)
        // Here any change of the group, and this insertion, redraws the whole list, where Groupie
        // itself notifies only the rows that changed.
        group.observer = ::notifyDataSetChanged
        notifyDataSetChanged()
    }

    fun remove(group: Group) {
        if (groups.remove(group)) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = groups.sumOf { it.itemCount }

    fun getItem(position: Int): Item<*> {
        val (group, rest) = groups.locate(position)
        return group.getItem(rest)
    }

    fun getGroupAtAdapterPosition(position: Int): Group = groups.locate(position).first

    override fun getItemViewType(position: Int) = getItem(position).getLayout()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) as VH

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        (getItem(position) as Item<VH>).bind(holder, position)
    }
}
