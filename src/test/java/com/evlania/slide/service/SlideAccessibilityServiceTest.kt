/*
 * Robolectric tests that check when SlideAccessibilityService starts FloatWindowService and
 * performs the back action. They also cover the overlay type and broadcasts it causes, the restart
 * on ACTION_USER_PRESENT, and the permission, trampoline and battery screens.
 * AppConfig.slideSwitch gates every start of FloatWindowService, so tests set it before acting.
 * Broadcasts sent through Analytics are observed by registering a listener that records each
 * action. System state such as overlay access, usage-stats app ops, granted permissions and
 * battery optimisation is set through Robolectric shadows. The assertions then read the started
 * services, started activities and toasts.
 */
package com.evlania.slide.service

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.app.AppOpsManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.evlania.slide.R
import com.evlania.slide.TestApps
import com.evlania.slide.TestApps.app
import com.evlania.slide.TestApps.idle
import com.evlania.slide.activity.IntroduceActivity
import com.evlania.slide.activity.RequestPermissionActivity
import com.evlania.slide.activity.TransActivity
import com.evlania.slide.app.AppConfig
import com.evlania.slide.view.SlideProcessView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import unnamed.Analytics
import unnamed.BroadcastListener
import unnamed.WindowHelper

/** The accessibility service, restart receiver, permission screen, trampoline. */
@RunWith(RobolectricTestRunner::class)
class SlideAccessibilityServiceTest {
    /**
     * Yields the class name of the next service started, which the tests compare with
     * FloatWindowService's name.
     */
    private fun startedService() = TestApps.awaitStartedService()

    @Test
    fun eventWithSlideOnStartsFloatWindowServiceAndBackWorksWhileConnected() {
        // With the switch off during create, connecting starts nothing; the cleared list then
        // shows that the later event alone starts the service.
        AppConfig.slideSwitch = false
        val controller = Robolectric.buildService(SlideAccessibilityService::class.java).create()
        val service = controller.get()
        shadowOf(app).clearStartedServices()
        AppConfig.slideSwitch = true
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED))
        assertEquals(FloatWindowService::class.java.name, startedService())
        // The static call succeeds only because the service instance is still connected, and it is
        // recorded as one GLOBAL_ACTION_BACK.
        SlideAccessibilityService.performBack()
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).globalActionsPerformed)
        controller.destroy()
    }

    @Test
    fun connectTakesOverOverlaysAndWindowChangeOfAnotherAppSendsForceHide() {
        AppConfig.slideSwitch = true
        // Collects the action of every broadcast sent through Analytics while the listener is
        // registered.
        val actions = mutableListOf<String?>()
        Analytics.register(app, listOf(object : BroadcastListener() {
            override fun onReceive(intent: Intent) { actions += intent.action }
        }))
        val controller = Robolectric.buildService(SlideAccessibilityService::class.java).create()
        val service = controller.get()
        // Connecting with the switch on starts the strip service and sends ACTION_RELOAD_VIEW.
        assertEquals(FloatWindowService::class.java.name, startedService())
        TestApps.markRunning(FloatWindowService::class.java) // so the events below start no second load
        assertTrue("ACTION_RELOAD_VIEW" in actions)
        // While connected, new overlay params use the accessibility overlay type; after destroy
        // they revert to the application overlay type.
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, WindowHelper.createParams().type)
        fun windowOf(pkg: String) = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
            .apply { packageName = pkg }
        // A window change in this app must not hide the overlays; one in any other package sends
        // ACTION_FORCE_HIDE.
        service.onAccessibilityEvent(windowOf(app.packageName))
        idle()
        assertFalse("ACTION_FORCE_HIDE" in actions)
        service.onAccessibilityEvent(windowOf("com.example.other"))
        idle()
        assertTrue("ACTION_FORCE_HIDE" in actions)
        controller.destroy()
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowHelper.createParams().type)
        // Unregistering keeps this listener from recording broadcasts in later tests.
        Analytics.unregister(app)
    }

    @Test
    fun aliveReceiverRestartsOnlyWithOverlayAccess() {
        AppConfig.slideSwitch = true
        // Without overlay access, screen-on starts nothing; granting it makes the same broadcast
        // start FloatWindowService.
        ShadowSettings.setCanDrawOverlays(false)
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        idle()
        assertNull(shadowOf(app).nextStartedService)
        ShadowSettings.setCanDrawOverlays(true)
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        idle()
        assertEquals(FloatWindowService::class.java.name, startedService())
    }

    @Test
    fun permissionScreenShowsStatesAndClosesWhenAllGranted() {
        ShadowSettings.setCanDrawOverlays(true)
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val controller = Robolectric.buildActivity(RequestPermissionActivity::class.java).setup()
        val activity = controller.get()
        val rows = listOf(R.id.permission_storage, R.id.permission_float, R.id.permission_usage)
            .map { activity.findViewById<SlideProcessView>(it) }
        // Rows follow the shadowed state: storage not granted, overlay allowed, usage stats
        // ignored.
        assertEquals(listOf(false, true, false), rows.map { it.isOpened() })
        assertFalse(activity.isFinishing)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // The rows are re-checked on resume; once all three are granted the screen finishes
        // itself.
        controller.pause().resume()
        assertTrue(rows.all { it.isOpened() })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun transActivityStartsCarriedIntentWithBundle() {
        val target = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"))
        // TransActivity reads the "intent" and "bundle" extras and forwards the bundle as launch
        // options.
        val intent = Intent().putExtra("intent", target).putExtra("bundle", Bundle().apply { putInt("k", 7) })
        val activity = Robolectric.buildActivity(TransActivity::class.java, intent).setup().get()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(target.data, started.intent.data)
        assertEquals(7, started.options.getInt("k"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun permissionRowsRequestEachAndContinueNeedsOverlayAccess() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = Robolectric.buildActivity(RequestPermissionActivity::class.java).setup().get()
        idle(2500) // the rows are wired once the message has moved up
        val shadow = shadowOf(activity)
        // Each row reacts to clicks on its inner container view, not on the row itself.
        fun tap(id: Int) = activity.findViewById<View>(id).findViewById<View>(R.id.csc_process_container).performClick()
        tap(R.id.permission_storage)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadow.lastRequestedPermission.requestedPermissions.toList())
        tap(R.id.permission_float)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.nextStartedActivityForResult.intent.action)
        tap(R.id.permission_usage)
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadow.nextStartedActivityForResult.intent.action)
        val next = activity.findViewById<View>(R.id.btn_permission_continue)
        next.performClick()
        // Continue is refused with a toast while overlay access is missing, and the screen stays
        // open.
        assertEquals(activity.getString(R.string.necessary_permissions_require), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        ShadowSettings.setCanDrawOverlays(true)
        next.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun introduceOpensBatteryRequestOnlyWhenOptimisedAndAppDetails() {
        val activity = Robolectric.buildActivity(IntroduceActivity::class.java).setup().get()
        val own = Uri.parse("package:${app.packageName}")
        val battery = activity.findViewById<View>(R.id.cti_ignore_battery)
        // The first tap requests exemption for this package while it is still optimised; once it
        // is ignoring optimisations, a tap starts nothing.
        battery.performClick()
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS to own, request.action to request.data)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        battery.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // This row opens this app's details page in system settings.
        activity.findViewById<View>(R.id.cti_back_pop).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to own, details.action to details.data)
    }
}
