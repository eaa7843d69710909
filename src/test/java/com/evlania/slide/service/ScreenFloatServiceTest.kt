/*
 * Robolectric tests that drive the floating touch square and its half-circle app picker from the
 * outside, through ScreenLockActivity and ModifyActivity sliders, the mail-picking helper and
 * system broadcasts. Each test builds ScreenFloatService directly and turns the screen on with
 * ACTION_USER_PRESENT. It then advances the main looper with idle so posted work and timers run
 * before asserting. The tests write the shared ScreenConfig, ScreenSpec, AppConfig and
 * FooterAppHelper state. They then check that the stored values, the live service, its windows and
 * the activity preview all agree.
 */
package com.evlania.slide.service

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Process
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.evlania.hz_common_lib.DensityUtil
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.slide.R
import com.evlania.slide.TestApps
import com.evlania.slide.TestApps.app
import com.evlania.slide.TestApps.forgetEarlierServices
import com.evlania.slide.TestApps.idle
import com.evlania.slide.TestApps.launched
import com.evlania.slide.TestApps.mailApp
import com.evlania.slide.TestApps.markRunning
import com.evlania.slide.TestApps.pickMailForSlot
import com.evlania.slide.TestApps.touch
import com.evlania.slide.TestApps.windows
import com.evlania.slide.activity.ModifyActivity
import com.evlania.slide.activity.ScreenLockActivity
import com.evlania.slide.app.AppConfig
import com.evlania.slide.app.ScreenConfig
import com.evlania.slide.model.AppInfo
import com.evlania.slide.util.ScreenSpec
import com.evlania.slide.view.ScreenShowView
import com.evlania.slide.view.SlideProcessView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.Analytics
import unnamed.FooterAppHelper
import unnamed.WindowHelper

@RunWith(RobolectricTestRunner::class)
class ScreenFloatServiceTest {
    @Before
    fun setUp() = forgetEarlierServices()

    /**
     * The square is only added on this broadcast, so every test that looks for touchView in
     * windows() calls this first; idle() lets the receiver run.
     */
    private fun screenOn() {
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        idle()
    }

    @Test
    fun chosenAppIsSavedAndShownInServiceHalfCircle() {
        // The service is created before the pick, so the assertions show that a running service
        // picks up the new slot without being rebuilt.
        val service = Robolectric.buildService(ScreenFloatService::class.java).create().get()
        val activity = Robolectric.buildActivity(ScreenLockActivity::class.java).setup().get()
        pickMailForSlot(activity, activity.findViewById<RecyclerView>(R.id.rv_screen_list), 2)

        // screenFastList is a comma-separated list of component names, and index 2 is the slot the
        // picker wrote.
        assertEquals("com.example.mail/com.example.mail.Main", ScreenConfig.screenFastList.split(",")[2])
        assertEquals("Mail", (service.mShowView.items[2].tag as AppInfo).name)
    }

    @Test
    fun longPressAndMoveOnSquareLaunchesSelectedApp() {
        // Seeding slot 2 before create() means the service builds its items with Mail already in
        // place.
        FooterAppHelper.getAppList()[2] = mailApp()
        val service = Robolectric.buildService(ScreenFloatService::class.java).create().get()
        screenOn()
        val r = ScreenSpec.touchRadius
        val w = ScreenSpec.touchWidth
        // Item 2 stands one radius straight above the half circle's centre.
        val x = r + 85f - (2 * r + 170 - w) / 2
        val y = w - r - 85f
        // The press starts at the square's centre, a w by w view.
        touch(service.touchView, MotionEvent.ACTION_DOWN, w / 2f, w / 2f)
        // Holding for longClickTime lets the long press fire before the move; the following idle()
        // runs whatever became due at that moment.
        idle(ScreenSpec.longClickTime.toLong())
        idle()
        touch(service.touchView, MotionEvent.ACTION_MOVE, x, y)
        touch(service.touchView, MotionEvent.ACTION_UP, x, y)

        assertEquals("com.example.mail.Main", launched())
    }

    @Test
    fun eachMarginSliderMovesOnlyItsOwnOverlay() {
        // Both overlays go through WindowHelper here, so it needs the application context first.
        WindowHelper.initContext(app)
        // Without usage access the letter strips show whatever app is in front.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        // The controller is kept so the strip service can be destroyed at the end and leave no
        // window behind.
        val strips = Robolectric.buildService(FloatWindowService::class.java).create()
        // The strip is found by its container id among all open windows, not through the service.
        val strip = windows().firstNotNullOf { it.findViewById<LinearLayout>(R.id.ll_choose_container) }
        // A lambda, so each call reads the margin as it is at that moment rather than a copy.
        val stripMargin = { (strip.layoutParams as FrameLayout.LayoutParams).leftMargin }
        val margin = stripMargin()
        val service = Robolectric.buildService(ScreenFloatService::class.java).create().get()
        val activity = Robolectric.buildActivity(ScreenLockActivity::class.java).setup().get()
        // The bottom slider sets the square's vertical offset: 345 must reach touchView's y and
        // leave the strip's margin alone.
        activity.findViewById<CommonSlideItemView>(R.id.sd_screen_bottom).progress = 345
        idle()
        screenOn()
        assertTrue(service.touchView in windows())
        assertEquals(listOf(345, margin), listOf((service.touchView.layoutParams as WindowManager.LayoutParams).y, stripMargin()))

        // The margin slider lives in ModifyActivity and is in dp; the strip's leftMargin must
        // become its pixel value while the square keeps y = 345.
        Robolectric.buildActivity(ModifyActivity::class.java).setup().get()
            .findViewById<CommonSlideItemView>(R.id.sd_screen_margin).progress = 20
        idle()
        assertEquals(listOf(345, DensityUtil.dip2px(app, 20f)), listOf(service.touchParam.y, stripMargin()))
        strips.destroy()
    }

    @Test
    fun serviceStartedInNewProcessKeepsSquareForStoredHideTime() {
        // Only the stored config holds 1800; ScreenSpec holds 200 and is marked uninitialised.
        ScreenConfig.hideTime = 1800
        ScreenSpec.hideTime = 200 // a new process: only the stored value is set
        ScreenSpec.haveInit = false
        // The service is started through the on/off switch, so the timing must come from the
        // stored 1800 and not the 200 in memory.
        val service = TestApps.startFromSwitch(ScreenLockActivity::class.java, R.id.screen_lock_start, ScreenFloatService::class.java)
        screenOn()
        // At 1700 ms the square is still shown although 200 ms has long passed; by 1900 ms it must
        // be gone.
        idle(1700)
        assertTrue(service.touchView in windows())
        idle(200)
        assertFalse(service.touchView in windows())
        // Android lets a service of an app that targets SDK 34 go foreground only with a declared type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, app.packageManager.getServiceInfo(ComponentName(app, ScreenFloatService::class.java), 0).foregroundServiceType)
    }

    @Test
    fun settingsAreStoredAndReachServiceAndPreview() {
        val service = Robolectric.buildService(ScreenFloatService::class.java).create().get()
        val a = Robolectric.buildActivity(ScreenLockActivity::class.java).setup().get()
        // Each call sets one slider's progress, as a user drag would.
        val set = { id: Int, value: Int -> a.findViewById<CommonSlideItemView>(id).progress = value }
        set(R.id.sd_screen_long_click, 500)
        set(R.id.sd_screen_long_hide, 900)
        set(R.id.sd_screen_radius, 300)
        set(R.id.sd_screen_touch_width, 120)
        idle()

        val stored = ScreenConfig.run { listOf(longClickTime, hideTime, touchRadius, touchWidth) }
        assertEquals(listOf(500, 900, 300, 120), stored)
        // The in-memory ScreenSpec must mirror exactly what was stored.
        assertEquals(stored, ScreenSpec.run { listOf(longClickTime, hideTime, touchRadius, touchWidth) })
        assertEquals(listOf(300, 120), listOf(service.mShowView.baseRadius, service.touchParam.width))
        val preview = a.findViewById<ScreenShowView>(R.id.activity_screen_show)
        // The preview in the activity shows 5 items drawn with the new 300 radius.
        assertEquals(listOf(5, 300), listOf(preview.items.size, preview.baseRadius))
    }

    @Test
    fun switchStartsServiceWithLoadingUntilItReportsAndStopsIt() {
        val a = Robolectric.buildActivity(ScreenLockActivity::class.java).setup().get()
        val start = a.findViewById<SlideProcessView>(R.id.screen_lock_start)
        // The click goes to the inner container, and idle() lets the resulting start and dialog
        // run.
        val click = { start.findViewById<View>(R.id.csc_process_container).performClick(); idle() }
        val loading = { a.supportFragmentManager.findFragmentByTag("loading") }
        click()
        // Switching on sets the flag, shows a fragment tagged "loading" and requests the service.
        assertTrue(AppConfig.screenSwitch && loading() != null)
        assertEquals(ScreenFloatService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Robolectric only records startService, so the service is created here and marked running
        // to stand for it having started.
        val controller = Robolectric.buildService(ScreenFloatService::class.java).create()
        markRunning(ScreenFloatService::class.java)
        // After 300 ms the switch shows opened and the loading dialog has been dismissed.
        idle(300)
        assertTrue(start.isOpened() && loading() == null)
        screenOn()

        click()
        assertFalse(AppConfig.screenSwitch)
        // Switching off makes the service stop itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        // After destroy the square is removed, and a later screen-on must not add it back.
        assertFalse(controller.get().touchView in windows())
        screenOn()
        assertFalse(controller.get().touchView in windows())
    }

    @Test
    fun squareShowsOnScreenOnHidesAfterHideTimeOrScreenOffAndReloads() {
        val service = Robolectric.buildService(ScreenFloatService::class.java).create().get()
        screenOn()
        val old = service.touchView
        assertTrue(old in windows())
        idle(ScreenSpec.hideTime.toLong())
        assertFalse(old in windows())

        // The reload broadcast rebuilds the view: after the next screen-on a new touchView object
        // is in the windows.
        Analytics.send("ACTION_RELOAD_VIEW")
        idle(1000)
        screenOn()
        assertNotSame(old, service.touchView)
        assertTrue(service.touchView in windows())
        // Screen off removes the square at once, without waiting for hideTime.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertFalse(service.touchView in windows())
    }
}
