/*
 * Each checkbox change first updates one app, then saves the whole setting at once. setAllSelected
 * does the same for every app, with one save and one full refresh. In block mode the saved
 * blockList is rebuilt only from this adapter's list; otherwise the shared black list from
 * AppSettings is written out whole. Both saved values are package names joined by commas.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.app.AppConfig
import com.evlania.slide.model.AppInfo
import com.evlania.slide.view.BlackAppView

/**
 * Rows of BlackAppView with a checkbox each. With block, a check marks the app blocked (hidden
 * from the slide, saved in AppConfig.blockList); without, it puts the app in the black list
 * (AppSettings.getBlackList(), saved in AppConfig.blackAppList).
 */
class AppChooseAdapter(
    private val appList: List<AppInfo>,
    private val context: Context,
    private val block: Boolean
) : RecyclerView.Adapter<AppChooseAdapter.Holder>() {

    class Holder(val view: BlackAppView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = BlackAppView(context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        /**
         * Set once for each created row. The app and the block flag arrive as the listener's
         * arguments, so a recycled row needs no new listener.
         */
        view.onCheckedListener = { checked, info, block ->
            mark(checked, info, block)
            save(block)
        }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.bind(appList[position], block)
    }

    override fun getItemCount(): Int = appList.size

    fun setAllSelected(selected: Boolean) {
        appList.forEach { mark(selected, it, block) }
        save(block)
        notifyDataSetChanged()
    }

    private fun mark(checked: Boolean, info: AppInfo, block: Boolean) {
        if (block) {
            info.isBlock = checked
        } else if (checked) {
            AppSettings.getBlackList().add(info.packageName)
        } else {
            AppSettings.getBlackList().remove(info.packageName)
        }
    }

    private fun save(block: Boolean) {
        if (block) {
            // Example: for apps A, B and C with B and C blocked, this saves "B,C" as their package
            // names.
            AppConfig.blockList = appList.filter { it.isBlock }.joinToString(",") { it.packageName }
        } else {
            AppConfig.blackAppList = AppSettings.getBlackList().joinToString(",")
        }
    }
}
