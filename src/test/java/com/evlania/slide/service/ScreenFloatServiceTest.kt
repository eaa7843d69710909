package com.evlania.slide.service

import android.content.Intent
import android.view.MotionEvent
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.slide.R
import com.evlania.slide.TestApps.app
import com.evlania.slide.TestApps.idle
import com.evlania.slide.TestApps.launched
import com.evlania.slide.TestApps.mailApp
import com.evlania.slide.TestApps.pickMailForSlot
import com.evlania.slide.TestApps.touch
import com.evlania.slide.TestApps.windows
import com.evlania.slide.activity.ScreenLockActivity
import com.evlania.slide.app.ScreenConfig
import com.evlania.slide.model.AppInfo
import com.evlania.slide.util.ScreenSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.FooterAppHelper

@RunWith(RobolectricTestRunner::class)
class ScreenFloatServiceTest {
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
}
