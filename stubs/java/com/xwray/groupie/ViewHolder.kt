// Stand-in for the Groupie list library (see Group.kt).
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ViewHolder(val root: View) : RecyclerView.ViewHolder(root)
