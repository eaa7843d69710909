package com.evlania.slide.activity

import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.evlania.hzuilib.view.CommonSlideItemView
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
import unnamed.AppChooseDialogFragment
import unnamed.AppSettings
import unnamed.DialogBuilder

/** Issue 11: showing strategy, advanced, advice, little-window and landscape settings. */
@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {
    /** Presses a setting row's switch as the user does (the row reacts only to a pressed switch). */
    private fun press(row: View) = row.findViewById<CompoundButton>(R.id.sw_setting).apply {
        isPressed = true
        performClick()
        idle()
    }

    @Test
    fun blockingTwoAppsStoresThemAndNextLoadMarksThemBlocked() {
        TestApps.install("com.example.alpha", "Alpha")
        TestApps.install("com.example.beta", "Beta")
        TestApps.load()
        AppConfig.blockList = ""
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, FloatWindowService::class.java) }
        ))
        val activity = Robolectric.buildActivity(ShowingStrategyActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.st_slide_block).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("chooseDialog") as AppChooseDialogFragment
        val list = dialog.contentView.findViewById<RecyclerView>(R.id.rv_app_choose_list)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            if (row.findViewById<TextView>(R.id.tv_black_name).text in listOf("Alpha", "Beta")) {
                row.findViewById<CheckBox>(R.id.cb_black_check).performClick()
            }
        }
        TestApps.load()
        val blocked = AppSettings.appMap.values.flatten().filter { it.isBlock }.map { it.packageName }.toSet()
        assertEquals(setOf("com.example.alpha", "com.example.beta"), blocked)
    }

    @Test
    fun allShowSwitchWithoutUsageAccessShowsDialogAndStaysOff() {
        AppConfig.slideAllShow = false
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED
        )
        val activity = Robolectric.buildActivity(ShowingStrategyActivity::class.java).setup().get()
        val switch = press(activity.findViewById(R.id.st_slide_show_switch))
        assertTrue(activity.supportFragmentManager.fragments.any { it is DialogBuilder })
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
        AppConfig.littleWindowLocation = "0,120,300,1000"
        val activity = Robolectric.buildActivity(LittleWindowSettingActivity::class.java).setup().get()
        activity.findViewById<CommonSlideItemView>(R.id.little_window_left).progress = 40
        assertEquals("40,120,300,1000", AppConfig.littleWindowLocation)
        val preview = activity.findViewById<View>(R.id.v_little_window_delegate)
        assertEquals(40, (preview.layoutParams as ViewGroup.MarginLayoutParams).leftMargin)
        assertEquals(View.VISIBLE, preview.visibility)
    }

    @Test
    fun pickingListeningAppStoresItAndShowsItsName() {
        TestApps.install("com.example.music", "Music")
        TestApps.load()
        val activity = Robolectric.buildActivity(SlideAdviceActivity::class.java).setup().get()
        val row = activity.findViewById<View>(R.id.st_ad_connect)
        press(row)
        TestApps.pickApp(activity.supportFragmentManager.findFragmentByTag("selectApp") as DialogFragment, "Music")
        assertEquals("com.example.music", AppConfig.radioApp)
        assertEquals("Music", row.findViewById<TextView>(R.id.tv_setting_tips).text.toString())
    }

    @Test
    fun openingLandscapeSettingsShowsLandscapeStrip() {
        AppConfig.horizontalLeft = true
        val service = Robolectric.buildService(FloatWindowService::class.java).create()
        // Screen off parks the service's foreground-app poller, so only the screen's actions count.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        Thread.sleep(1100)
        idle()
        fun overlays() = TestApps.windows().count {
            ((it.layoutParams as? WindowManager.LayoutParams)?.type ?: 0) >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
        }
        val before = overlays()
        val controller = Robolectric.buildActivity(HorizontalSettingActivity::class.java).setup()
        idle()
        assertEquals(before + 2, overlays())
        controller.pause()
        idle()
        assertEquals(before, overlays())
        service.destroy()
    }
}
