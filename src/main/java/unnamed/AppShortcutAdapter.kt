/*
 * Shows a fixed list of AppInfo entries as rows inflated from item_app_shortcut, each with an icon
 * and a name, and forwards row taps and optional delete taps to callbacks set after construction.
 * Binding attaches click handlers that look up the current callback only when tapped, so listeners
 * may be set or replaced before or after rows are bound. The showDeleteButton flag is fixed for
 * the adapter and decides, for every row alike, whether the drag and delete views are shown.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.R
import com.evlania.slide.model.AppInfo

class AppShortcutAdapter(
    private val context: Context,
    private val apps: List<AppInfo>,
    private val showDeleteButton: Boolean = false
) : RecyclerView.Adapter<AppShortcutAdapter.AppShortcutViewHolder>() {

    /**
     * Null until set; a tap made while no callback is set does nothing.
     */
    private var onItemClick: ((AppInfo) -> Unit)? = null
    private var onDeleteClick: ((AppInfo) -> Unit)? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppShortcutViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_app_shortcut, parent, false)
        return AppShortcutViewHolder(view)
    }

    override fun onBindViewHolder(holder: AppShortcutViewHolder, position: Int) {
        val app = apps[position]
        // custom entries get a trailing star
        holder.nameView.text = if (app.type == AppInfo.TYPE_CUSTOM) "${app.name} *" else app.name
        holder.iconView.setImageDrawable(app.appDrawable)
        // Reads the listener at tap time instead of capturing it at bind, so a later
        // setOnItemClickListener still reaches rows already on screen.
        holder.itemView.setOnViewClick {
            getOnItemClickListener()?.invoke(app)
        }
        if (showDeleteButton) {
            holder.dragView.visibility = View.VISIBLE
            holder.deleteView.visibility = View.VISIBLE
            holder.deleteView.setOnViewClick {
                getOnDeleteClickListener()?.invoke(app)
            }
        } else {
            // Only the delete view is hidden here; the drag view keeps whatever visibility the
            // layout gives it.
            holder.deleteView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = apps.size

    override fun getItemViewType(position: Int): Int = if (position == apps.size) 1 else 0

    fun setOnItemClickListener(listener: ((AppInfo) -> Unit)?) {
        onItemClick = listener
    }

    fun setOnDeleteClickListener(listener: ((AppInfo) -> Unit)?) {
        onDeleteClick = listener
    }

    fun getOnItemClickListener(): ((AppInfo) -> Unit)? = onItemClick

    fun getOnDeleteClickListener(): ((AppInfo) -> Unit)? = onDeleteClick

    class AppShortcutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_shortcut_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_custom_name)
        val deleteView: View = itemView.findViewById(R.id.tv_custom_delete)
        val dragView: View = itemView.findViewById(R.id.tv_custom_drag)
    }

}
