/*
 * Robolectric checks of app start, settings read back from storage, app loading, launching through
 * TransActivity and the action channel. Each test sets the stored values it reads before it acts.
 */
package com.evlania.slide

import android.content.ComponentName
import android.content.Intent
import com.evlania.hz_common_lib.app.BaseApplication
import com.evlania.slide.activity.TransActivity
import com.evlania.slide.app.AppConfig
import com.evlania.slide.app.SlideApplication
import com.evlania.slide.model.AppInfo
import com.evlania.slide.util.SlideSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ActionDispatcher
import unnamed.Analytics
import unnamed.AppSettings
import unnamed.BroadcastListener

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    /**
     * A getter, so each use fetches the application that Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as SlideApplication

    @Test
    fun applicationStartSetsContextAndLoadsBlackList() {
        assertSame(app, BaseApplication.context)
        // A comma-separated string; after loading, each name in it must be in the black list.
        AppConfig.blackAppList = "com.black.one,com.black.two"
        // The same steps onCreate runs on an IO thread
        app.loadBlackAppList()
        app.initSdk()
        assertTrue(AppSettings.getBlackList().containsAll(listOf("com.black.one", "com.black.two")))
        assertTrue(AppSettings.themeList.isNotEmpty())
    }

    @Test
    fun settingsReadBackAfterRestart() {
        AppConfig.slideRadius = 44
        AppConfig.horizontalSwitch = true
        // SlideSpec is zeroed first so the asserts show that initConfig copied the stored values
        // rather than kept old ones.
        SlideSpec.slideRadius = 0
        SlideSpec.horizontalSwitch = false
        SlideSpec.initConfig()
        assertEquals(44, SlideSpec.slideRadius)
        assertTrue(SlideSpec.horizontalSwitch)
    }

    @Test
    fun loadAppsFilesByInitialAndSkipsNoLauncher() {
        // A Chinese label is filed under the first letter of its pinyin, here w.
        TestApps.install("com.chat", "微信")
        TestApps.install("com.zebra", "Zebra")
        // Installed without a launcher activity, so loading must leave it out.
        TestApps.install("com.hidden", "Hidden", launcher = false)
        assertTrue(TestApps.load())
        assertTrue(AppSettings.appMap["w"]!!.any { it.packageName == "com.chat" })
        assertTrue(AppSettings.appMap["z"]!!.any { it.packageName == "com.zebra" })
        assertTrue(AppSettings.appMap.values.flatten().none { it.packageName == "com.hidden" })

        // A second load asked for at once, before the first one's thread runs, starts no second scan
        var first: Boolean? = null
        var second: Boolean? = null
        AppSettings.loadApps(app) { first = it }
        AppSettings.loadApps(app) { second = it }
        // waitFor idles the main looper, so callbacks posted by background work can run.
        TestApps.waitFor { first != null && second != null }
        assertEquals(listOf(true, false), listOf(first, second))
    }

    @Test
    fun launchAppStartsComponentThroughTrampoline() {
        val info = AppInfo().apply { name = "Zebra"; packageName = "com.zebra"; activityName = "com.zebra.Main" }
        AppSettings.launchApp(app, info, false)
        // The first start is the trampoline, not the app itself.
        val trans = shadowOf(app).nextStartedActivity
        assertEquals(TransActivity::class.java.name, trans.component?.className)
        // Creating TransActivity with that intent makes it start the wrapped component, which
        // shows up as the next started activity.
        Robolectric.buildActivity(TransActivity::class.java, trans).setup()
        assertEquals(ComponentName("com.zebra", "com.zebra.Main"), shadowOf(app).nextStartedActivity.component)
        // The launch counts one use under the app's sign.
        assertEquals(1, AppConfig.getAppNumber(info.sign))
    }

    @Test
    fun sentActionReachesListenerWithExtras() {
        var received: Intent? = null
        Analytics.register(app, listOf(object : BroadcastListener() {
            override fun onReceive(intent: Intent) { received = intent }
        }))
        // Map values keep their types as extras: width is read back as an int and show as a
        // boolean.
        ActionDispatcher.dispatch("ACTION_UPDATE_TOUCH_WIDTH", mapOf("width" to 42, "show" to true))
        // Delivery is posted to the main looper, so it arrives only after idling.
        TestApps.idle()
        assertEquals("ACTION_UPDATE_TOUCH_WIDTH", received?.action)
        assertEquals(42, received?.getIntExtra("width", 0))
        assertTrue(received!!.getBooleanExtra("show", false))
        Analytics.unregister(app)
        received = null
        // After unregister, a sent action must not reach the old listener.
        Analytics.send("ACTION_EDGE_STOP")
        TestApps.idle()
        assertNull(received)
    }
}
