/*
 * Robolectric tests open each settings screen, change a row, and read back what lands in
 * AppConfig, in AppSettings or in the window list. TestApps helpers install fake apps, load them
 * into AppSettings.appMap, mark FloatWindowService as running and press rows. Most tests depend on
 * that order: install, then load, then open the screen. AppConfig is process-wide, so each test
 * sets the value it starts from, and the row test writes every default back afterwards. The
 * landscape test also creates the real service and counts system-type overlay windows to see the
 * strip appear and go away.
 */
package com.evlania.slide.activity

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.slide.R
import com.evlania.slide.TestApps
import com.evlania.slide.TestApps.app
import com.evlania.slide.TestApps.idle
import com.evlania.slide.TestApps.press
import com.evlania.slide.app.AppConfig
import com.evlania.slide.service.FloatWindowService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AppChooseDialogFragment
import unnamed.AppSettings
import unnamed.DialogBuilder

/** The showing strategy, advanced, advice, little-window and landscape settings. */
@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {
    @Test
    fun blockingTwoAppsStoresThemAndNextLoadMarksThemBlocked() {
        TestApps.install("com.example.alpha", "Alpha")
        TestApps.install("com.example.beta", "Beta")
        // Loading before the screen opens puts both apps in the map that the block picker lists.
        TestApps.load()
        AppConfig.blockList = ""
        TestApps.markRunning(FloatWindowService::class.java)
        val activity = Robolectric.buildActivity(ShowingStrategyActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.st_slide_block).performClick()
        idle()
        TestApps.checkApps(activity.supportFragmentManager.findFragmentByTag("chooseDialog") as AppChooseDialogFragment, listOf("Alpha", "Beta"))
        // The second load reads the stored block list back, so isBlock marks both apps only if the
        // picker stored them.
        TestApps.load()
        val blocked = AppSettings.appMap.values.flatten().filter { it.isBlock }.map { it.packageName }.toSet()
        assertEquals(setOf("com.example.alpha", "com.example.beta"), blocked)
    }

    @Test
    fun allShowSwitchWithoutUsageAccessShowsDialogAndStaysOff() {
        AppConfig.slideAllShow = false
        // Setting usage stats to MODE_IGNORED for this uid and package makes the screen see no
        // usage access.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED
        )
        val activity = Robolectric.buildActivity(ShowingStrategyActivity::class.java).setup().get()
        val switch = press(activity.findViewById(R.id.st_slide_show_switch))
        assertTrue(activity.supportFragmentManager.fragments.any { it is DialogBuilder })
        // Without access the press only brings up the dialog: the switch ends unchecked and the
        // stored flag stays false.
        assertFalse(switch.isChecked)
        assertFalse(AppConfig.slideAllShow)
    }

    @Test
    fun vibrateModeIsStored() {
        AppConfig.vibrateMode = 1
        val activity = Robolectric.buildActivity(SuperSettingActivity::class.java).setup().get()
        activity.findViewById<RadioButton>(R.id.verb_mode2).performClick()
        assertEquals(2, AppConfig.vibrateMode)
    }

    @Test
    fun littleWindowLocationIsStoredAndPreviewed() {
        // The location is four comma-separated numbers; moving the left slider to 40 rewrites only
        // the first one, giving 40,120,300,1000.
        AppConfig.littleWindowLocation = "0,120,300,1000"
        val activity = Robolectric.buildActivity(LittleWindowSettingActivity::class.java).setup().get()
        activity.findViewById<CommonSlideItemView>(R.id.little_window_left).progress = 40
        assertEquals("40,120,300,1000", AppConfig.littleWindowLocation)
        val preview = activity.findViewById<View>(R.id.v_little_window_delegate)
        // The preview's left margin follows the same value, 40, and the preview must be visible.
        assertEquals(40, (preview.layoutParams as ViewGroup.MarginLayoutParams).leftMargin)
        assertEquals(View.VISIBLE, preview.visibility)
    }

    @Test
    fun pickingListeningAppStoresItAndShowsItsNameAndOffClearsIt() {
        TestApps.install("com.example.music", "Music")
        TestApps.load()
        // Both screens have this row, so each is checked in turn, starting with adviceConnect off.
        for (screen in listOf(SlideAdviceActivity::class.java, SuperSettingActivity::class.java)) {
            AppConfig.adviceConnect = false
            val activity = Robolectric.buildActivity(screen).setup().get()
            val row = activity.findViewById<View>(R.id.st_ad_connect)
            val tips = row.findViewById<TextView>(R.id.tv_setting_tips)
            // The first press opens the app picker, and picking Music stores its package and shows
            // its name; the second press clears both to empty.
            press(row)
            TestApps.pickApp(activity.supportFragmentManager.findFragmentByTag("selectApp") as DialogFragment, "Music")
            assertEquals("com.example.music", AppConfig.radioApp)
            assertEquals("Music", tips.text.toString())
            press(row)
            assertEquals("" to "", AppConfig.radioApp to tips.text.toString())
        }
    }

    @Test
    fun settingRowsLoadAndStoreTheirValues() {
        TestApps.settled()
        fun open(screen: Class<out Activity>): Activity = Robolectric.buildActivity(screen).setup().get()
        val switches = mapOf(
            SuperSettingActivity::class.java to listOf(R.id.st_container_pause to AppConfig::containerPause,
                R.id.st_ad_install to AppConfig::adviceInstall),
            SlideAdviceActivity::class.java to listOf(R.id.st_ad_install to AppConfig::adviceInstall),
            HorizontalScreenActivity::class.java to listOf(R.id.st_horizontal_switch to AppConfig::horizontalSwitch,
                R.id.st_horizontal_little_window to AppConfig::horizontalLittleWindow,
                R.id.st_horizontal_notice to AppConfig::horizontalNotice),
            HorizontalSettingActivity::class.java to listOf(R.id.st_horizontal_switch to AppConfig::horizontalSwitch,
                R.id.st_horizontal_left to AppConfig::horizontalLeft, R.id.st_horizontal_right to AppConfig::horizontalRight),
            LittleWindowSettingActivity::class.java to listOf(R.id.little_window_switch to AppConfig::littleWindow,
                R.id.little_window_default to AppConfig::littleWindowDefault,
                R.id.little_window_auto to AppConfig::littleWindowAuto, R.id.little_window_multi to AppConfig::littleWindowMulti),
        )
        for ((screen, rows) in switches) {
            // The defaults are saved before every row is forced off, so each press below has to
            // turn its row on; the defaults are written back afterwards.
            val defaults = rows.map { it.second.get() }
            rows.forEach { it.second.set(false) }
            val activity = open(screen)
            // A switch that loaded the wrong state would turn off here.
            rows.forEach { (id, stored) -> press(activity.findViewById(id)); assertTrue("${screen.simpleName} $id", stored.get()) }
            rows.zip(defaults).forEach { (row, value) -> row.second.set(value) } // SlideSpec as a fresh start has it
        }
        // Each slider is seeded with 300 in storage, must show 300 when its screen opens, and must
        // store 1200 when moved there; then its default is restored.
        for ((screen, id, stored) in listOf(
            Triple(SuperSettingActivity::class.java, R.id.sv_container_pause_time, AppConfig::containerPauseTime),
            Triple(LittleWindowSettingActivity::class.java, R.id.cs_little_long_click, AppConfig::littleWindowLongClick),
        )) {
            val default = stored.get()
            stored.set(300)
            val slider = open(screen).findViewById<CommonSlideItemView>(id)
            assertEquals(300, slider.progress)
            slider.progress = 1200
            assertEquals(1200, stored.get())
            stored.set(default)
        }
    }

    @Test
    fun showPickerOpensOnlyWhileServiceRunsAndSelectAllStoresEveryApp() {
        TestApps.install("com.example.alpha", "Alpha")
        TestApps.install("com.example.beta", "Beta")
        TestApps.load()
        AppConfig.blackAppList = ""
        val activity = Robolectric.buildActivity(ShowingStrategyActivity::class.java).setup().get()
        val show = activity.findViewById<View>(R.id.st_slide_show)
        show.performClick()
        idle()
        // While the service is not marked running, the show row only toasts open_server and opens
        // no picker.
        assertEquals(activity.getString(R.string.open_server), ShadowToast.getTextOfLatestToast())
        assertNull(activity.supportFragmentManager.findFragmentByTag("chooseDialog"))
        TestApps.markRunning(FloatWindowService::class.java)
        show.performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("chooseDialog") as AppChooseDialogFragment
        val all = dialog.contentView.findViewById<CheckBox>(R.id.cb_select_all)
        val apps = listOf("com.example.alpha", "com.example.beta")
        // Select all adds every app to both the in-memory black list and the comma-separated
        // stored list; a second click removes them from storage.
        all.performClick()
        assertTrue(AppSettings.getBlackList().containsAll(apps))
        assertTrue(AppConfig.blackAppList.split(",").containsAll(apps))
        all.performClick()
        assertTrue(AppConfig.blackAppList.split(",").none { it in apps })
    }

    @Test
    fun landscapeSettingsShowTheStripOnceAndLeaveNoneWhenLeftSideSwitchedOff() {
        AppConfig.horizontalLeft = true
        val service = Robolectric.buildService(FloatWindowService::class.java).create()
        // Screen off parks the service's foreground-app poller, so only the screen's actions count.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        // The real 1.1 s wait, with an idle on each side, lets work set off by the broadcast
        // settle before windows are counted.
        Thread.sleep(1100)
        idle()
        fun overlays() = TestApps.windows().count {
            ((it.layoutParams as? WindowManager.LayoutParams)?.type ?: 0) >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
        }
        val before = overlays()
        val controller = Robolectric.buildActivity(HorizontalSettingActivity::class.java).setup()
        idle()
        // Opening the screen adds two overlay windows for the strip.
        assertEquals(before + 2, overlays())
        val touchColour = { (service.get().horizontalLeftTouch.background as ColorDrawable).color }
        // While the screen is open, the left touch area shows the color_slide_40 colour.
        assertEquals(app.getColor(R.color.color_slide_40), touchColour())
        // Left side switched off while the strip shows, the screen left, then on again and reopened
        val left = controller.get().findViewById<View>(R.id.st_horizontal_left)
        press(left)
        controller.pause()
        idle()
        // With the left side off and the screen paused, the overlays drop back to the earlier
        // count and the touch area's colour is 0.
        assertEquals(listOf(before, 0), listOf(overlays(), touchColour()))
        press(left)
        controller.resume()
        idle()
        // Turning the left side back on and resuming shows the strip once: two windows, not four.
        assertEquals(before + 2, overlays())
        controller.pause()
        idle()
        // Pausing again removes the strip, leaving the count from before the screen opened.
        assertEquals(before, overlays())
        service.destroy()
    }
}
