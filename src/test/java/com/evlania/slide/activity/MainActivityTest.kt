/*
 * Robolectric tests drive the launcher screen: its slide switch row, the overlay-permission check
 * at startup, the edge-slot shortcut picker and the pull-and-spring scroll view. Overlay access is
 * set through ShadowSettings before each activity is built, because without it setup opens the
 * permission screen instead. Starting and stopping the slide service go through the shared
 * AppConfig.slideSwitch flag, and the app list lives in the process-wide AppSettings.appMap, so
 * this state carries between tests. TestApps helpers wait for background loading and mark services
 * as running, so that the screen's running check can see them.
 */
package com.evlania.slide.activity

import android.app.ActivityManager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.R
import com.evlania.slide.TestApps
import com.evlania.slide.TestApps.app
import com.evlania.slide.TestApps.idle
import com.evlania.slide.app.AppConfig
import com.evlania.slide.service.FloatWindowService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import unnamed.AppListAdapter
import unnamed.AppSettings

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun switchLoadsAppsThenStartsSlideService() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.csc_process_container).performClick()
        // The service starts from the app-list callback, once the list has loaded.

        assertEquals(FloatWindowService::class.java.name, TestApps.awaitStartedService())
        // The flag is set on the same path that starts the service, so it is read only after the
        // start has been seen.
        assertTrue(AppConfig.slideSwitch)
    }

    @Test
    fun edgeSlotPickerOpenedFromLauncherInNewProcessListsInstalledApps() {
        AppSettings.appMap.clear() // a new process has not loaded the app list
        TestApps.install("com.example.mail", "Mail")
        ShadowSettings.setCanDrawOverlays(true)
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the launcher's startup has refilled the cleared map, so the picker opened
        // below has the installed app to list.
        TestApps.waitFor { AppSettings.appMap.isNotEmpty() }
        launcher.findViewById<View>(R.id.main_edge_slide).performClick()
        // The edge screen is built from the intent the launcher started, so it gets the same
        // extras a real launch would pass.
        val edge = Robolectric.buildActivity(EdgeSlideActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // Clicking the first slot opens the picker as a dialog fragment; idle lets that
        // transaction commit before the fragment is looked up by tag.
        edge.findViewById<RecyclerView>(R.id.rv_edge_slide_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val picker = edge.supportFragmentManager.findFragmentByTag("AddShortcutDialog") as DialogFragment
        val apps = picker.requireView().findViewById<RecyclerView>(R.id.rv_app_pick).adapter as AppListAdapter

        assertTrue(apps.appList.any { it.name == "Mail" })
    }

    @Test
    fun missingOverlayAccessOpensPermissionScreen() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(RequestPermissionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun switchStopsRunningSlideService() {
        ShadowSettings.setCanDrawOverlays(true)
        // The service is created, and marked running, before the launcher opens, so the screen
        // starts in the running state.
        val controller = Robolectric.buildService(FloatWindowService::class.java).create()
        TestApps.markRunning(FloatWindowService::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.csc_process_container).performClick()
        // The second click comes while the loading dialog is still up; the final checks show that
        // it neither keeps the service alive nor leaves a dialog behind.
        idle()
        activity.findViewById<View>(R.id.csc_process_container).performClick() // again while the loading dialog shows
        idle()

        val stopped = shadowOf(controller.get()).isStoppedBySelf
        controller.destroy() // Android destroys a service that stopped itself and lists it no more
        // Emptying the running list lets the screen's delayed recheck find the service gone, and
        // idle(400) lets that check run and update the label.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(emptyList())
        idle(400)

        assertTrue(stopped)
        assertFalse(AppConfig.slideSwitch)
        assertEquals(activity.getString(R.string.un_running), activity.findViewById<TextView>(R.id.tv_process_sub_title).text)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("loading") == null)
    }

    @Test
    fun launcherPullSpringsBackAfterCancelAndAfterASecondPullStartedRightAfterATap() {
        val scroll = Robolectric.buildActivity(MainActivity::class.java).setup().get().scrollView!!
        idle()
        val content = scroll.getChildAt(0)
        // Every event uses x 10 and down time 0; only the action and y change from one event to
        // the next.
        val event = { action: Int, y: Float -> scroll.onTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0)) }
        event(MotionEvent.ACTION_DOWN, 100f)
        event(MotionEvent.ACTION_UP, 100f)
        // A pull that starts right after the tap and is still held when the tap's reset falls due
        event(MotionEvent.ACTION_DOWN, 100f)
        event(MotionEvent.ACTION_MOVE, 100f)
        // Dragging from 100 to 390 pulls the content down by the drag.
        event(MotionEvent.ACTION_MOVE, 390f)
        // Idling here lets the reset scheduled by the earlier tap fall due while the finger is
        // still down.
        idle(400)
        event(MotionEvent.ACTION_MOVE, 400f)
        event(MotionEvent.ACTION_UP, 400f)
        // After the release the content must spring back to a top of 0.
        idle(500)
        assertEquals(0, content.top)

        // A parent takes the gesture over mid-pull
        event(MotionEvent.ACTION_MOVE, 100f)
        event(MotionEvent.ACTION_MOVE, 390f)
        assertTrue(content.top > 0)
        // A CANCEL, as delivered when a parent intercepts, must spring the content back just as an
        // UP does.
        event(MotionEvent.ACTION_CANCEL, 390f)
        idle(500)
        assertEquals(0, content.top)
    }
}
