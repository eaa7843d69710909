package unnamed

import android.content.Context
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.evlania.slide.model.AppInfo
import com.evlania.slide.service.FloatWindowService
import com.evlania.slide.util.SlideSpec

/**
 * The panel grid of one category's apps. Its cells are the apps' own row views (AppInfo.view).
 */
class AppGridAdapter(private val context: Context, private val list: MutableList<AppInfo>) : BaseAdapter() {
    private var container: View? = null
    private var category: String? = null
    private var source: List<AppInfo>? = null
    private var selectedIndex = -1
    private var selectedAt = 0L

    fun setContainer(container: View?) {
        this.container = container
    }

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): AppInfo = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val info = list[position]
        // A cell still held by an earlier grid (the service rebuilds its windows on reload) gets a
        // new view.
        if (info.view == null || info.view?.parent.let { it != null && it !== parent }) {
            AppSettings.createItemView(context, info)
        }
        return info.view!!.also { mark(it, position == selectedIndex) }
    }

    /**
     * Letters are looked up in lower case; the top/middle/bottom list icons are keys as they are.
     */
    fun setCategory(category: String) {
        val apps = AppSettings.appMap[category] ?: AppSettings.getAppsByLetter(category)
        if (category == this.category && apps === source) return
        this.category = category
        source = apps
        list.clear()
        apps?.filterTo(list) { !it.isBlock }
        selectedIndex = -1
        notifyDataSetChanged()
    }

    fun getRowCount(): Int = (list.size + FloatWindowService.columnCount - 1) / FloatWindowService.columnCount

    /**
     * An index outside the list clears the selection. A new selection gives a short vibration.
     */
    fun setSelectedIndex(index: Int) {
        val newIndex = if (index in list.indices) index else -1
        if (newIndex == selectedIndex) return
        selectedIndex = newIndex
        selectedAt = System.currentTimeMillis()
        list.forEachIndexed { i, info -> info.view?.let { mark(it, i == newIndex) } }
        if (newIndex >= 0) vibrate()
    }

    // The selected cell is drawn larger.
    private fun mark(view: View, selected: Boolean) {
        val scale = if (selected) 1.2f else 1.0f
        view.scaleX = scale
        view.scaleY = scale
    }

    fun getSelectedName(): CharSequence? = list.getOrNull(selectedIndex)?.name

    /**
     * Holding an app for littleWindowLongClick ms asks for the little window, like a long tap.
     */
    fun launchSelected() {
        val info = list.getOrNull(selectedIndex) ?: return
        val held = System.currentTimeMillis() - selectedAt >= SlideSpec.littleWindowLongClick
        setSelectedIndex(-1)
        AppSettings.launchApp(context, info, SlideSpec.littleWindow && held)
    }

    // vibrateMode 0 is off, 1 the view's haptic feedback, 2 the vibrator where the device has one.
    @Suppress("DEPRECATION")
    fun vibrate() {
        if (SlideSpec.vibrateMode == 0) return
        if (SlideSpec.vibrateMode == 2 && SlideSpec.haveVibMethod) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(30L)
        } else {
            container?.performHapticFeedback(
                HapticFeedbackConstants.KEYBOARD_TAP,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
        }
    }
}
