/*
 * Robolectric tests of the float window service, which shows letter strips and opens an app grid
 * when a finger slides off a strip. start() installs two apps, loads them and creates the service,
 * which adds its windows. The tests then drive its touch windows with synthetic events, send
 * broadcasts and actions, and fake which app is in front through usage stats; they check
 * windows(), the grid adapter and which activity was launched. The @After step destroys the
 * service and resets process-wide state, which otherwise outlives each test. Several checks poll
 * with await, because the front-app check runs on its own loop in real time.
 */
package com.evlania.slide.service

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.fragment.app.DialogFragment
import com.evlania.slide.activity.ShowingStrategyActivity
import com.evlania.slide.activity.SlideLikeActivity
import com.evlania.slide.app.SlideApplication
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSettings
import unnamed.AppChooseDialogFragment
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Process
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evlania.hz_common_lib.DensityUtil
import com.evlania.slide.R
import com.evlania.slide.TestApps.app
import com.evlania.slide.TestApps.idle
import com.evlania.slide.TestApps.launched
import com.evlania.slide.TestApps.touch
import com.evlania.slide.TestApps.windows
import com.evlania.slide.TestApps
import com.evlania.slide.activity.CustomPathActivity
import com.evlania.slide.app.AppConfig
import com.evlania.slide.model.AppInfo
import com.evlania.slide.util.SlideSpec
import java.util.concurrent.ThreadPoolExecutor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowUsageStatsManager
import unnamed.Analytics
import unnamed.AppSettings
import unnamed.WindowHelper

@RunWith(RobolectricTestRunner::class)
class FloatWindowServiceTest {
    /**
     * Set only by start() and by the boot test; stop() checks it before use.
     */
    private lateinit var controller: ServiceController<FloatWindowService>

    private fun start(): FloatWindowService {
        // Mail and Zoom give the strip the letters m and z that later tests rely on.
        TestApps.install("com.example.mail", "Mail")
        TestApps.install("com.example.zoom", "Zoom")
        TestApps.load()
        WindowHelper.initContext(app) // an earlier test's accessibility service leaves its own application there
        controller = Robolectric.buildService(FloatWindowService::class.java)
        controller.create()
        // idle(100) lets the service add its windows before the test looks for them.
        idle(100)
        return controller.get()
    }

    // The left strip is the first strip window added.
    private fun strip() = windows().firstNotNullOf { it.findViewById<LinearLayout>(R.id.ll_choose_container) }

    /**
     * Yields one TextView per strip child, in strip order.
     */
    private fun stripItems() = (0 until strip().childCount).map { strip().getChildAt(it) as TextView }

    @After
    fun stop() {
        // The isInitialized check avoids an UninitializedPropertyAccessException in tests that
        // never assign controller.
        if (::controller.isInitialized) controller.destroy()
        AppSettings.currentApp.packageName = "" // the front app is process-wide: leave it as at launch
        SlideSpec.showPathTool = false
        SlideSpec.touchNotice = false
    }

    @Test
    fun stripsHoldTheLettersOfInstalledApps() {
        start()
        val letters = stripItems().map { it.text.toString().lowercase() }

        assertTrue(letters.containsAll(listOf("m", "z")))
        // The strip letters are expected in alphabetical order.
        assertEquals(letters.sorted(), letters)
    }

    /** The y on the left strip's touch window of the strip item [text]. */
    private fun itemY(text: String): Float {
        val index = stripItems().indexOfFirst { it.text.toString().equals(text, true) }
        val itemHeight = DensityUtil.dip2px(app, SlideSpec.ITEM_HEIGHT.toFloat())
        // Takes the centre of item index in strip coordinates and subtracts the touch window's top
        // offset. For example, index 2 with 30 px items and a 40 px margin gives 2.5 * 30 - 40 =
        // 35.
        return (index + 0.5f) * itemHeight - SlideSpec.touchTopMargin
    }

    /** Slides on the left strip to the letter "z", then to [releaseX], and lifts there. */
    private fun slideToZ(releaseX: Float) = slide(start().touchViewLeft, itemY("z"), releaseX)

    /** Slides on [touchView] to the strip item at [y], then to [releaseX], and lifts there. */
    private fun slide(touchView: View, y: Float, releaseX: Float): GridView {
        // A down and a still move at x 10 start on the strip. The move to half of
        // containerLeftMargin is expected to open the grid, which is grabbed after idle() and
        // before the release can close it.
        touch(touchView, MotionEvent.ACTION_DOWN, 10f, y)
        touch(touchView, MotionEvent.ACTION_MOVE, 10f, y)
        touch(touchView, MotionEvent.ACTION_MOVE, SlideSpec.containerLeftMargin / 2f, y)
        idle()
        val grid = windows().firstNotNullOf { it.findViewById<GridView>(R.id.gv_choose_app) }
        // The final move and release at releaseX decide the outcome. Past containerLeftMargin the
        // app launches; still over the strip, at half the margin, nothing launches.
        touch(touchView, MotionEvent.ACTION_MOVE, releaseX, y)
        touch(touchView, MotionEvent.ACTION_UP, releaseX, y)
        idle()
        return grid
    }

    @Test
    fun slideOnStripOpensLetterGridAndReleaseLaunchesApp() {
        val grid = slideToZ(SlideSpec.containerLeftMargin + 20f)

        // Only Zoom starts with z, so the grid holds just that app and the release launches its
        // Main activity.
        assertEquals(listOf("Zoom"), names(grid))
        assertEquals("com.example.zoom.Main", launched())
    }

    private fun names(grid: GridView) = (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as AppInfo).name }

    @Test
    fun bootInNewProcessRestartsStripsWithTheInstalledAppsLetters() {
        // Empties the app map, as in a new process where the list was never loaded.
        AppSettings.appMap.clear() // a new process has not loaded the app list
        TestApps.install("com.example.mail", "Mail")
        AppConfig.slideSwitch = true
        ShadowSettings.setCanDrawOverlays(true)
        // With the switch on and overlay permission granted, the boot broadcast is expected to
        // start FloatWindowService. Robolectric does not run it, so the test builds it itself.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(FloatWindowService::class.java.name, TestApps.awaitStartedService())
        WindowHelper.initContext(app)
        controller = Robolectric.buildService(FloatWindowService::class.java).create()
        idle(100)

        assertTrue(stripItems().any { it.text.toString().equals("m", true) })
        // The boot receiver gets the broadcast only if the manifest asks for
        // RECEIVE_BOOT_COMPLETED.
        val asked = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        assertTrue(Manifest.permission.RECEIVE_BOOT_COMPLETED in asked!!)
    }

    @Test
    fun savedPathPickedForTopListShowsInPanelUnderTheListIcon() {
        AppConfig.slideLike = 1 // the top quick list has its item on the strip
        val touchView = start().touchViewLeft
        // Saves a path for the mail app and destroys what savePath returns before the path is
        // picked.
        TestApps.savePath("Mail path", "com.example.mail").destroy()
        val likes = Robolectric.buildActivity(SlideLikeActivity::class.java).setup().get()
        likes.findViewById<View>(R.id.csv_short_top).findViewById<View>(R.id.tv_short_cut_add).performClick()
        idle()
        TestApps.pickApp(likes.supportFragmentManager.findFragmentByTag("AddShortcutDialog") as DialogFragment, "Mail path")
        // The stored top icon names the strip item to slide on. The grid is captured before the
        // release at half the margin, so it shows the top list's contents.
        val grid = slide(touchView, itemY(AppConfig.getListAppIcon("top")), SlideSpec.containerLeftMargin / 2f)

        assertEquals(listOf("Mail path"), names(grid))
    }

    @Test
    fun shortMoveOnStripOpensNoPanel() {
        val touchView = start().touchViewLeft
        touch(touchView, MotionEvent.ACTION_DOWN, 10f, 300f)
        // A 5 px move is expected to be too short to open a grid; the up then ends the gesture.
        touch(touchView, MotionEvent.ACTION_MOVE, 10f, 305f)
        idle()

        assertTrue(windows().none { it.findViewById<GridView>(R.id.gv_choose_app) != null })
        touch(touchView, MotionEvent.ACTION_UP, 10f, 305f)
    }

    @Test
    fun touchNoticeMarksTheLeftTouchArea() {
        AppConfig.touchNotice = true
        val service = start()
        val notice = service.noticeView.layoutParams as WindowManager.LayoutParams
        val touch = service.touchViewLeft.layoutParams as WindowManager.LayoutParams

        // The notice window sits bottom-left, with the same y and height as the left touch window.
        assertEquals(listOf(Gravity.BOTTOM or Gravity.LEFT, touch.y, touch.height), listOf(notice.gravity, notice.y, notice.height))
    }

    @Test
    fun reloadRebuildsTheWindowsOnceAndStopTakesThemAllDown() {
        TestApps.forgetEarlierServices() // the reload reaches every service listening
        TestApps.load()
        WindowHelper.initContext(app)
        // Counts windows before creating the service, after creating it and after a reload. Equal
        // counts show that the reload removed the old windows as it added new ones, and destroy
        // brings the count back to its first value.
        val before = windows().size
        val service = Robolectric.buildService(FloatWindowService::class.java).create()
        idle(100)
        val shown = windows().size
        Analytics.send("ACTION_RELOAD_VIEW")
        idle(1000)
        assertEquals(shown, windows().size)

        service.destroy()
        assertEquals(before, windows().size)
    }

    @Test
    fun releaseStillOverStripClosesPanelAndLaunchesNothing() {
        slideToZ(SlideSpec.containerLeftMargin / 2f)

        assertTrue(windows().none { it.findViewById<GridView>(R.id.gv_choose_app) != null })
        assertEquals(null, launched())
    }

    @Test
    fun textColorActionRecoloursStrip() {
        start()
        // Opaque red given as ARGB channels, which every strip letter should take.
        Analytics.send(
            "action_modify_slide_text_color",
            mapOf("alpha" to 255, "red" to 255, "green" to 0, "blue" to 0)
        )
        idle()

        assertTrue(stripItems().all { it.currentTextColor == Color.RED })
    }

    /** Sends [intent] as the system would and taps the install prompt it brings up. */
    private fun tapPromptAfter(intent: Intent) {
        ShadowChoreographer.setPaused(true) // else idling plays the prompt's 8 s pulse and its 6 s auto-hide
        app.sendBroadcast(intent)
        idle()
        // The prompt is the only FrameLayout window with a single ImageView child. single throws
        // if there are none or several.
        windows().filterIsInstance<FrameLayout>().single { it.childCount == 1 && it.getChildAt(0) is ImageView }
            .getChildAt(0).performClick()
    }

    @Test
    fun newlyInstalledAppGetsPromptThatLaunchesIt() {
        // Prompts for newly installed apps are expected only with adviceInstall on.
        AppConfig.adviceInstall = true
        start()
        // A list load still finishing in the background would drop the broadcast's reload.
        while ((AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor).activeCount > 0) Thread.sleep(5)
        TestApps.install("com.example.notes", "Notes")
        // The prompt launches the app named in the broadcast's package: URI.
        tapPromptAfter(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")))
        assertEquals("com.example.notes.Main", launched())

        // Every package broadcast also reloads the list, so the new app's letter joins the strip.
        assertTrue(await { stripItems().any { it.text.toString().equals("n", true) } })
    }

    @Test
    fun pluggedHeadphonesPromptInstalledMusicApp() {
        AppConfig.adviceConnect = true
        // The headphone prompt needs adviceConnect on and the music package installed; state 1
        // marks the plug as connected.
        TestApps.install("com.kugou.android", "Kugou")
        start()
        tapPromptAfter(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))

        assertEquals("com.kugou.android.Main", launched())
    }

    /** Grants usage access and reports an activity of [pkg] as moved to the front now. */
    private fun foreground(pkg: String) {
        // Grants usage access through app ops, so the service may read usage events.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addEvent(
            ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass("$pkg.Main")
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build()
        )
    }

    /** Waits up to [tries] rounds (the service checks the front app about once a second) for [done]. */
    private fun await(tries: Int = 100, done: () -> Boolean): Boolean {
        // Each round checks done, then runs queued work and sleeps 100 ms of real time. So 100
        // rounds give the service's loop about 10 s, and 15 rounds about 1.5 s.
        repeat(tries) { if (done()) return true; idle(300); Thread.sleep(100) }
        return done()
    }

    /**
     * The strip counts as shown while its left touch window is among the added windows.
     */
    private fun stripShown(service: FloatWindowService) = windows().contains(service.touchViewLeft)

    @Test
    fun startedOverSettingsHidesStripsAndThisAppBringsThemBack() {
        foreground("com.android.settings")
        val service = start()
        // Settings in front hides the strips, and this app in front brings them back.
        assertTrue(await { !stripShown(service) })

        foreground(app.packageName)
        assertTrue(await { stripShown(service) })
    }

    @Test
    fun appPickedWhereSlideDoesNotShowGetsNoSlideInEveryAppModeAlsoAfterRestart() {
        // With slide shown in all apps and an empty black list, only the app picked in the dialog
        // should lose the strips.
        AppConfig.slideAllShow = true
        AppConfig.blackAppList = ""
        val service = start()
        TestApps.markRunning(FloatWindowService::class.java)
        val strategy = Robolectric.buildActivity(ShowingStrategyActivity::class.java).setup().get()
        strategy.findViewById<View>(R.id.st_slide_show).performClick()
        idle()
        // Picking Zoom should hide the strips while Zoom is in front and show them again for Mail.
        TestApps.checkApps(strategy.supportFragmentManager.findFragmentByTag("chooseDialog") as AppChooseDialogFragment, listOf("Zoom"))
        foreground("com.example.zoom")
        assertTrue(await { !stripShown(service) })
        foreground("com.example.mail")
        assertTrue(await { stripShown(service) })

        // Clearing the in-memory list and reloading it from storage stands for a restart; Zoom
        // must still hide the strips.
        AppSettings.getBlackList().clear() // a new process: the application loads the stored list
        (app as SlideApplication).loadBlackAppList()
        foreground("com.example.zoom")
        assertTrue(await { !stripShown(service) })
    }

    @Test
    fun landscapeStripFollowsItsSwitchStaysThroughChecksAndOpensPanel() {
        RuntimeEnvironment.setQualifiers("+land")
        AppConfig.horizontalLeft = true
        // The landscape left strip is enabled but its switch is off, so it must not appear within
        // 15 rounds.
        AppConfig.horizontalSwitch = false
        foreground(app.packageName)
        val service = start()
        val shown = { windows().count { it === service.horizontalLeftTouch } }
        assertFalse(await(15) { shown() > 0 })

        AppConfig.horizontalSwitch = true
        assertTrue(await { shown() > 0 })
        repeat(3) { idle(300); Thread.sleep(1000) } // the front-app check runs about once a second
        // After several checks, the strip's window must be added exactly once, not once per check.
        assertEquals(1, shown())
        // A slide from far down the landscape strip is expected to open Zoom's grid.
        val grid = slide(service.horizontalLeftTouch, 5000f, SlideSpec.containerLeftMargin / 2f)

        assertEquals(listOf("Zoom"), names(grid))
    }

    @Test
    fun screenOffPausesFrontAppChecksUntilUnlock() {
        val service = start()
        // After screen off and 2 s, bringing settings to the front must not hide the strips within
        // 15 rounds. Unlocking with USER_PRESENT resumes the checks, and the strips then hide.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        Thread.sleep(2000) // the check loop reaches its pause
        foreground("com.android.settings")
        assertFalse(await(15) { !stripShown(service) })

        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        assertTrue(await { !stripShown(service) })
    }

    @Test
    fun pathToolSwitchShowsTheActivityInFront() {
        val service = start()
        foreground("com.example.zoom")
        // Turning on the path tool switch while Zoom is in front should show the front activity's
        // class in the tools window and add that window.
        TestApps.press(Robolectric.buildActivity(CustomPathActivity::class.java).setup().get().findViewById(R.id.st_path_tool))
        val path = service.pkgToolsView.findViewById<TextView>(R.id.tv_tool_act)

        assertTrue(await { path.text.toString() == "activity:com.example.zoom.Main" })
        assertTrue(windows().contains(service.pkgToolsView))
    }
}
