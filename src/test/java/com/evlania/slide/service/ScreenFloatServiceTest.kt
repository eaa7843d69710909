package com.evlania.slide.service

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.slide.R
import com.evlania.slide.TestApps.app
import com.evlania.slide.TestApps.forgetEarlierServices
import com.evlania.slide.TestApps.idle
import com.evlania.slide.TestApps.launched
import com.evlania.slide.TestApps.mailApp
import com.evlania.slide.TestApps.markRunning
import com.evlania.slide.TestApps.pickMailForSlot
import com.evlania.slide.TestApps.touch
import com.evlania.slide.TestApps.windows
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

@RunWith(RobolectricTestRunner::class)
class ScreenFloatServiceTest {
    @Before
    fun setUp() = forgetEarlierServices()

    private fun screenOn() {
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        idle()
    }

    @Test
    fun chosenAppIsSavedAndShownInServiceHalfCircle() {
        val service = Robolectric.buildService(ScreenFloatService::class.java).create().get()
        val activity = Robolectric.buildActivity(ScreenLockActivity::class.java).setup().get()
        pickMailForSlot(activity, activity.findViewById<RecyclerView>(R.id.rv_screen_list), 2)

        assertEquals("com.example.mail/com.example.mail.Main", ScreenConfig.screenFastList.split(",")[2])
        assertEquals("Mail", (service.mShowView.items[2].tag as AppInfo).name)
    }

    @Test
    fun longPressAndMoveOnSquareLaunchesSelectedApp() {
        FooterAppHelper.getAppList()[2] = mailApp()
        val service = Robolectric.buildService(ScreenFloatService::class.java).create().get()
        screenOn()
        val r = ScreenSpec.touchRadius
        val w = ScreenSpec.touchWidth
        // Item 2 stands one radius straight above the half circle's centre.
        val x = r + 85f - (2 * r + 170 - w) / 2
        val y = w - r - 85f
        touch(service.touchView, MotionEvent.ACTION_DOWN, w / 2f, w / 2f)
        idle(ScreenSpec.longClickTime.toLong())
        idle()
        touch(service.touchView, MotionEvent.ACTION_MOVE, x, y)
        touch(service.touchView, MotionEvent.ACTION_UP, x, y)

        assertEquals("com.example.mail.Main", launched())
    }

    @Test
    fun marginFromScreenMovesTouchSquare() {
        val service = Robolectric.buildService(ScreenFloatService::class.java).create().get()
        val activity = Robolectric.buildActivity(ScreenLockActivity::class.java).setup().get()
        activity.findViewById<CommonSlideItemView>(R.id.sd_screen_bottom).progress = 345
        idle()
        screenOn()

        assertTrue(service.touchView in windows())
        assertEquals(345, (service.touchView.layoutParams as WindowManager.LayoutParams).y)
    }

    @Test
    fun settingsAreStoredAndReachServiceAndPreview() {
        val service = Robolectric.buildService(ScreenFloatService::class.java).create().get()
        val a = Robolectric.buildActivity(ScreenLockActivity::class.java).setup().get()
        val set = { id: Int, value: Int -> a.findViewById<CommonSlideItemView>(id).progress = value }
        set(R.id.sd_screen_long_click, 500)
        set(R.id.sd_screen_long_hide, 900)
        set(R.id.sd_screen_radius, 300)
        set(R.id.sd_screen_touch_width, 120)
        idle()

        val stored = ScreenConfig.run { listOf(longClickTime, hideTime, touchRadius, touchWidth) }
        assertEquals(listOf(500, 900, 300, 120), stored)
        assertEquals(stored, ScreenSpec.run { listOf(longClickTime, hideTime, touchRadius, touchWidth) })
        assertEquals(listOf(300, 120), listOf(service.mShowView.baseRadius, service.touchParam.width))
        val preview = a.findViewById<ScreenShowView>(R.id.activity_screen_show)
        assertEquals(listOf(5, 300), listOf(preview.items.size, preview.baseRadius))
    }

    @Test
    fun switchStartsServiceWithLoadingUntilItReportsAndStopsIt() {
        val a = Robolectric.buildActivity(ScreenLockActivity::class.java).setup().get()
        val start = a.findViewById<SlideProcessView>(R.id.screen_lock_start)
        val click = { start.findViewById<View>(R.id.csc_process_container).performClick(); idle() }
        val loading = { a.supportFragmentManager.findFragmentByTag("loading") }
        click()
        assertTrue(AppConfig.screenSwitch && loading() != null)
        assertEquals(ScreenFloatService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        val controller = Robolectric.buildService(ScreenFloatService::class.java).create()
        markRunning(ScreenFloatService::class.java)
        idle(300)
        assertTrue(start.isOpened() && loading() == null)

        click()
        assertFalse(AppConfig.screenSwitch)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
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

        Analytics.send("ACTION_RELOAD_VIEW")
        idle(1000)
        screenOn()
        assertNotSame(old, service.touchView)
        assertTrue(service.touchView in windows())
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertFalse(service.touchView in windows())
    }
}
