/*
 * Shows a slot list in which a null entry is a free slot. A tap on any row, filled or free, passes
 * the row view and the row's current position to the listener set by setOnItemClick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.R
import com.evlania.slide.model.AppInfo

/** One row per slot: the app's icon and name, or a prompt for a free slot. */
class EdgeAppAdapter(private val list: List<AppInfo?>) : RecyclerView.Adapter<EdgeAppAdapter.Holder>() {
    /**
     * Null until setOnItemClick is called; taps before that are ignored.
     */
    private var onItemClick: ((View, Int) -> Unit)? = null

    fun setOnItemClick(listener: (View, Int) -> Unit) {
        onItemClick = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_slot_icon)
        val name: TextView = view.findViewById(R.id.tv_slot_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_slot_app, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val app = list[position]
        // A free slot sets a null drawable, which clears the icon so a recycled row does not keep
        // the previous app's image.
        holder.icon.setImageDrawable(app?.appDrawable)
        holder.name.text = app?.name ?: holder.itemView.context.getString(R.string.slot_choose_app)
        // The position is read when the row is tapped, so it stays correct after rows are moved.
        holder.itemView.setOnClickListener { onItemClick?.invoke(it, holder.bindingAdapterPosition) }
    }
}
