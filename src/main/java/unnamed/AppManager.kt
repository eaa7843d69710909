package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.evlania.slide.app.EdgeConfig
import com.evlania.slide.app.SlideApplication
import com.evlania.slide.model.AppInfo
import com.evlania.slide.service.SlideAccessibilityService

/**
 * Five app slots kept in one config string as comma-joined component names, an empty entry for a
 * free slot. The list is read once and then shared, so a slot a screen fills is what the service
 * of the same process shows.
 */
open class AppSlots(private val read: () -> String, private val write: (String) -> Unit) {
    private var apps: MutableList<AppInfo?>? = null

    fun getAppList(): MutableList<AppInfo?> =
        apps ?: read().split(",").let { saved -> MutableList(5) { load(saved.getOrNull(it)) } }.also { apps = it }

    fun save(list: List<AppInfo?>) = write(list.joinToString(",") {
        if (it == null) "" else ComponentName(it.packageName, it.activityName).flattenToString()
    })

    fun launchApp(context: Context, info: AppInfo, littleWindow: Boolean) =
        AppSettings.launchApp(context, info, littleWindow)

    /** The overlay windows need the accessibility service or the overlay permission. */
    fun checkPermission(context: Context, callback: (Boolean) -> Unit) =
        callback(SlideAccessibilityService.isServiceConnected() || PermissionStatus.canDrawOverlays(context))

    private fun load(entry: String?): AppInfo? {
        val component = ComponentName.unflattenFromString(entry ?: return null) ?: return null
        val pm = SlideApplication.getContext().packageManager
        return try {
            val activity = pm.getActivityInfo(component, 0)
            AppInfo().apply {
                packageName = component.packageName
                activityName = component.className
                name = activity.loadLabel(pm).toString()
                appDrawable = activity.loadIcon(pm)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}

/** The edge-slide slots. */
object AppManager : AppSlots({ EdgeConfig.edgeSlideList }, { EdgeConfig.edgeSlideList = it })
