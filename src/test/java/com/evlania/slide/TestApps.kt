package com.evlania.slide

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.activity.PathDetailActivity
import com.evlania.slide.model.AppInfo
import com.evlania.slide.receiver.ScreenBroadcastReceiver
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWindowManagerImpl
import unnamed.AppChooseDialogFragment
import unnamed.AppListAdapter
import unnamed.Analytics
import unnamed.AppSettings
import unnamed.BroadcastListener

/** Shared test steps: fake apps installed and loaded as the app does at start, overlays, taps. */
object TestApps {
    val app get() = RuntimeEnvironment.getApplication()

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun install(pkg: String, label: String, launcher: Boolean = true) {
        val pm = shadowOf(app.packageManager)
        val info = ApplicationInfo().apply { packageName = pkg; name = label; nonLocalizedLabel = label }
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
        if (!launcher) return
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    fun sign(pkg: String, label: String) =
        AppInfo().apply { name = label; packageName = pkg; activityName = "$pkg.Main" }.sign

    /** Runs AppSettings.loadApps to its callback and returns what the callback got. */
    fun load(): Boolean {
        var result: Boolean? = null
        AppSettings.loadApps(app) { result = it }
        waitFor { result != null }
        return result!!
    }

    /** An installed app for a slot. */
    fun mailApp(): AppInfo {
        install("com.example.mail", "Mail")
        return AppInfo().apply {
            name = "Mail"
            packageName = "com.example.mail"
            activityName = "com.example.mail.Main"
            appDrawable = BitmapDrawable(app.resources, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        }
    }

    /** Views added as overlay windows. */
    fun windows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /** Taps the app named [name] in a shown app-pick dialog. */
    fun pickApp(dialog: DialogFragment, name: String) {
        val apps = dialog.requireView().findViewById<RecyclerView>(R.id.rv_app_pick)
        val row = (apps.adapter as AppListAdapter).appList.indexOfFirst { it.name == name }
        apps.scrollToPosition(row)
        idle()
        apps.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
    }

    /** Installs and loads Mail, taps slot [row] and picks Mail in the dialog that opens. */
    fun pickMailForSlot(activity: FragmentActivity, slots: RecyclerView, row: Int) {
        install("com.example.mail", "Mail")
        load()
        slots.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
        pickApp(activity.supportFragmentManager.findFragmentByTag("AddShortcutDialog") as DialogFragment, "Mail")
    }

    /** Runs the main looper until [done] holds, for up to 10 s: work on a background thread may still be under way. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(5) }
    }

    /** The next service started, waiting for it while the app list that comes first loads. */
    fun awaitStartedService(): String? {
        waitFor { shadowOf(app).peekNextStartedService() != null }
        return shadowOf(app).nextStartedService?.component?.className
    }

    /** Opens [screen], taps its start switch [switchId] and creates the service that the tap started. */
    fun <T : Service> startFromSwitch(screen: Class<out Activity>, switchId: Int, service: Class<T>): T {
        val activity = Robolectric.buildActivity(screen).setup().get()
        activity.findViewById<View>(switchId).findViewById<View>(R.id.csc_process_container).performClick()
        idle()
        return Robolectric.buildService(service, shadowOf(app).nextStartedService).create().get()
    }

    /** Fills in a path of [pkg] on PathDetailActivity and runs it; a path that launches is saved. */
    fun savePath(name: String, pkg: String, activity: String = "$pkg.Main"): ActivityController<PathDetailActivity> =
        Robolectric.buildActivity(PathDetailActivity::class.java).setup().also {
            val detail = it.get()
            detail.findViewById<TextView>(R.id.tv_tool_name).text = name
            detail.findViewById<TextView>(R.id.tv_tool_pkg).text = pkg
            detail.findViewById<TextView>(R.id.tv_tool_activity).text = activity
            detail.findViewById<View>(R.id.container_tool_run).performClick()
        }

    /** Ticks the boxes of the apps named [names] in a shown app-choose dialog. */
    fun checkApps(dialog: AppChooseDialogFragment, names: List<String>) {
        val list = dialog.contentView.findViewById<RecyclerView>(R.id.rv_app_choose_list)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            if (row.findViewById<TextView>(R.id.tv_black_name).text in names) {
                row.findViewById<CheckBox>(R.id.cb_black_check).performClick()
            }
        }
    }

    /** Forgets what services of earlier tests left registered (Robolectric never destroys them). */
    fun forgetEarlierServices() {
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        listOf("listeners", "receivers").forEach {
            (ScreenBroadcastReceiver::class.java.getDeclaredField(it).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
    }

    /** ActivityManager lists [service] as running, as Android does once it has started it. */
    fun markRunning(service: Class<*>) = shadowOf(app.getSystemService(ActivityManager::class.java))
        .setServices(listOf(ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(app, service) }))

    fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /** The activity the last launch went to, through TransActivity. */
    fun launched(): String? =
        shadowOf(app).nextStartedActivity?.getParcelableExtra<Intent>("intent")?.component?.className

    /** Presses a setting row's switch as the user does (the row reacts only to a pressed switch). */
    fun press(row: View): CompoundButton = row.findViewById<CompoundButton>(R.id.sw_setting).apply {
        isPressed = true
        performClick()
        idle()
    }

    /**
     * Waits out the start work SlideApplication runs on an IO thread (it copies stored settings into SlideSpec):
     * first for it to begin (its channel report is logged first), then for it to end.
     */
    fun settled() {
        while (ShadowLog.getLogsForTag("ChannelReporter").isEmpty() ||
            Thread.getAllStackTraces().values.any { trace -> trace.any { it.className.startsWith("com.evlania.slide.app.SlideApplication") } }) {
            Thread.sleep(5)
        }
    }

    /** Names sent from now on over the app's action channel (unnamed.Analytics). */
    fun actions(): MutableList<String?> = mutableListOf<String?>().also { sent ->
        Analytics.register(app, listOf(object : BroadcastListener() {
            override fun onReceive(intent: Intent) { sent += intent.action }
        }))
    }
}
