/*
 * Fills rows from item_select_app with each AppInfo's name and icon, and reports taps through the
 * optional onItemClick callback. Each holder looks up its two views once when it is created, and
 * each bind only sets values on them.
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

class AppListAdapter(
    var appList: List<AppInfo>,
    var context: Context
) : RecyclerView.Adapter<AppListAdapter.ViewHolder>() {

    var onItemClick: ((AppInfo) -> Unit)? = null

    override fun getItemCount(): Int = appList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val appInfo = appList[position]
        holder.nameView.text = appInfo.name
        holder.iconView.setImageDrawable(appInfo.appDrawable)

        // The handler captures this bind's AppInfo, so a recycled row reports the app now at its
        // position; a null onItemClick makes taps no-ops.
        holder.itemView.setOnViewClick {
            onItemClick?.invoke(appInfo)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies layout params.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_select_app, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_app_name)
        val iconView: ImageView = itemView.findViewById(R.id.iv_app_icon)
    }
}
