/*
 * Binds each custom entry to a row and sends delete taps to a listener the screen sets. The
 * adapter reads the list it was given on every bind and keeps no copy of its own. So after a
 * delete request the screen removes the entry from that same list and notifies the adapter itself.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.R
import com.evlania.slide.model.CustomInfo

/**
 * Rows of the user's custom entries: name, target and a delete button that asks the screen (by
 * adapter position) to delete the entry.
 */
class CustomInfoAdapter(
    private val context: Context,
    private val list: List<CustomInfo>
) : RecyclerView.Adapter<CustomInfoAdapter.Holder>() {

    /**
     * Null until setOnDeleteRequest is called, so taps on delete before then do nothing.
     */
    private var onDeleteRequest: ((Int) -> Unit)? = null

    fun setOnDeleteRequest(listener: (Int) -> Unit) {
        onDeleteRequest = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_custom_info, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = list[position]
        holder.name.text = info.name
        // An entry with a uri shows the uri; otherwise package and activity are joined by a slash.
        // For example, package com.a with no activity name shows as com.a/.
        holder.path.text = info.uri ?: "${info.packageName}/${info.activityName.orEmpty()}"
        holder.delete.setOnViewClick {
            // The position is read at tap time, not at bind time, so a row moved by earlier
            // deletions reports its current index. It can be NO_POSITION (-1) while the row is
            // being removed.
            onDeleteRequest?.invoke(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount(): Int = list.size

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_custom_info_name)
        val path: TextView = itemView.findViewById(R.id.tv_custom_info_path)
        val delete: View = itemView.findViewById(R.id.tv_custom_info_delete)
    }
}
