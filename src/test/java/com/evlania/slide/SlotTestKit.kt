package com.evlania.slide

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.model.AppInfo
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import unnamed.AppListAdapter

/** Shared steps of the edge and screen-lock slot tests. */
object SlotTestKit {
    val app get() = RuntimeEnvironment.getApplication()

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** An installed app for a slot. */
    fun mailApp(): AppInfo {
        TestApps.install("com.example.mail", "Mail")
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

    /** Installs and loads Mail, taps slot [row] and picks Mail in the dialog that opens. */
    fun pickMailForSlot(activity: FragmentActivity, slots: RecyclerView, row: Int) {
        TestApps.install("com.example.mail", "Mail")
        TestApps.load()
        slots.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("AddShortcutDialog") as DialogFragment
        val apps = dialog.requireView().findViewById<RecyclerView>(R.id.rv_app_pick)
        val mail = (apps.adapter as AppListAdapter).appList.indexOfFirst { it.name == "Mail" }
        apps.scrollToPosition(mail)
        idle()
        apps.findViewHolderForAdapterPosition(mail)!!.itemView.performClick()
        idle()
    }

    fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /** The activity the last launch went to, through TransActivity. */
    fun launched(): String? =
        shadowOf(app).nextStartedActivity?.getParcelableExtra<Intent>("intent")?.component?.className
}
