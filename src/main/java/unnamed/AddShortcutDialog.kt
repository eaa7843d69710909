package unnamed

import android.os.Bundle
import com.evlania.slide.model.AppInfo

/**
 * Picks one app, out of every app AppSettings has loaded and its extra shortcuts (bundled and custom
 * paths), to add as a shortcut. Apps already in the list given to setList are left out.
 */
class AddShortcutDialog : AppPickDialog() {
    private var added: List<AppInfo>? = null

    fun setCallback(listener: (AppInfo) -> Unit) = setOnAppPickListener(listener)

    fun setOnAddListener(listener: (AppInfo) -> Unit) = setOnAppPickListener(listener)

    fun setList(list: List<AppInfo>?) {
        added = list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val all = (AppSettings.appMap.values.flatten() + AppSettings.extraApps).distinct().sortedBy { it.name }
        setApps(all.filter { added?.contains(it) != true })
    }
}
