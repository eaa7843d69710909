package com.evlania.slide.activity

import android.view.View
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

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun switchLoadsAppsThenStartsSlideService() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.csc_process_container).performClick()
        // The service starts from the app-list callback, once the list has loaded.
        repeat(200) { if (shadowOf(app).peekNextStartedService() == null) { idle(); Thread.sleep(5) } }

        assertEquals(FloatWindowService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(AppConfig.slideSwitch)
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
        val controller = Robolectric.buildService(FloatWindowService::class.java).create()
        TestApps.markRunning(FloatWindowService::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.csc_process_container).performClick()
        idle()

        val stopped = shadowOf(controller.get()).isStoppedBySelf
        controller.destroy()

        assertTrue(stopped)
        assertFalse(AppConfig.slideSwitch)
    }
}
