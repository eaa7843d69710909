/*
 * Tests for the quick-list screen: adding, reordering and deleting apps in the top list, refusing
 * an icon another list already uses, the switches that set the AppConfig.slideLike mask, and the
 * custom path entry. Apps are installed and loaded through TestApps before the activity opens, so
 * the list views are built from them. Stored lists are comma-joined entries made by TestApps.sign
 * and read back with AppConfig.getListAppList.
 */
package com.evlania.slide.activity

import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.R
import com.evlania.slide.TestApps.idle
import com.evlania.slide.TestApps.press
import com.evlania.slide.TestApps
import com.evlania.slide.app.AppConfig
import com.evlania.slide.service.FloatWindowService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AddShortcutDialog
import unnamed.AppSettings
import unnamed.InputTextDialog

@RunWith(RobolectricTestRunner::class)
class SlideLikeActivityTest {
    private val alpha = "com.example.alpha"
    private val beta = "com.example.beta"
    /**
     * These are the entries as stored in the lists; a two-app list joins them with a comma, as
     * "$a,$b".
     */
    private val a = TestApps.sign(alpha, "Alpha")
    private val b = TestApps.sign(beta, "Beta")

    private fun open() = Robolectric.buildActivity(SlideLikeActivity::class.java).setup().get()

    /**
     * Measuring at an exact 1000 by 2000 px and laying out makes the RecyclerView bind its rows,
     * so findViewHolderForAdapterPosition returns holders instead of null.
     */
    private fun laidOut(list: RecyclerView) = list.apply {
        measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
    }

    private fun topList(activity: SlideLikeActivity): RecyclerView =
        laidOut(activity.findViewById<View>(R.id.csv_short_top).findViewById(R.id.rv_short_cut_list))

    /**
     * Stores alpha, then beta, in the top list before loading, so position 0 is alpha and position
     * 1 is beta.
     */
    private fun twoTopApps() {
        TestApps.install(alpha, "Alpha")
        TestApps.install(beta, "Beta")
        AppConfig.setListAppList("$a,$b", "top")
        TestApps.load()
    }

    @Test
    fun appAddedToTopListIsSaved() {
        TestApps.install(alpha, "Alpha")
        AppConfig.setListAppList("", "top")
        TestApps.load()
        val activity = open()
        activity.findViewById<View>(R.id.csv_short_top).findViewById<View>(R.id.tv_short_cut_add).performClick()
        idle()
        TestApps.pickApp(activity.supportFragmentManager.findFragmentByTag("AddShortcutDialog") as AddShortcutDialog, "Alpha")
        // Picking Alpha in the add dialog should store exactly its signed entry and add it to
        // AppSettings.topApps.
        assertEquals(a, AppConfig.getListAppList("top"))
        assertTrue(AppSettings.topApps.any { it.packageName == alpha })
    }

    @Test
    fun dragReorderIsSaved() {
        twoTopApps()
        val list = topList(open())
        // ItemTouchHelper attaches itself as an item decoration, here the first one. Its callback
        // is private, so it is read by reflection.
        val helper = list.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val first = list.findViewHolderForAdapterPosition(0)!!
        // Moving holder 0 onto holder 1 swaps alpha and beta. clearView ends the drag, after which
        // the new order "$b,$a" is expected in storage.
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(1)!!)
        callback.clearView(list, first)
        assertEquals("$b,$a", AppConfig.getListAppList("top"))
    }

    @Test
    fun deleteIsSaved() {
        twoTopApps()
        val list = topList(open())
        // Deleting row 0 (alpha) leaves only beta's entry, both in storage and in
        // AppSettings.topApps.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_custom_delete).performClick()
        assertEquals(b, AppConfig.getListAppList("top"))
        assertEquals(listOf(beta), AppSettings.topApps.map { it.packageName })
    }

    @Test
    fun iconInUseIsRefused() {
        TestApps.install(alpha, "Alpha")
        // Alpha sits in the middle list with icon "2", so "2" is already taken when the top list
        // asks for it.
        AppConfig.setListAppList(a, "middle")
        AppConfig.setListAppIcon("2", "middle")
        TestApps.load()
        val before = AppConfig.getListAppIcon("top")
        val activity = open()
        activity.findViewById<View>(R.id.csv_short_top).findViewById<View>(R.id.fl_change_icon).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("InputTextDialog") as InputTextDialog
        dialog.requireView().findViewById<EditText>(R.id.et_input_text).setText("2")
        dialog.requireView().findViewById<View>(R.id.tv_input_ok).performClick()
        // The refusal shows the icon_used toast and leaves the top list's stored icon as it was.
        assertEquals(activity.getString(R.string.icon_used), ShadowToast.getTextOfLatestToast())
        assertEquals(before, AppConfig.getListAppIcon("top"))
    }

    @Test
    fun quickListSwitchesSetTheMaskShowTheListAndTellTheService() {
        TestApps.settled()
        TestApps.forgetEarlierServices()
        // Starts at 4: the bottom list is on and the top one off, as the first isShown check
        // confirms.
        AppConfig.slideLike = 4
        val sent = TestApps.actions()
        val activity = open()
        val lists = listOf(R.id.csv_short_top, R.id.csv_short_bottom).map { activity.findViewById<View>(it) }
        assertEquals(listOf(false, true), lists.map { it.isShown })
        press(activity.findViewById(R.id.st_short_top))
        // Worked through: the top switch adds 1 (4 to 5), the bottom switch removes 4 (5 to 1),
        // and the top switch then removes 1 (1 to 0).
        assertEquals(5, AppConfig.slideLike)
        press(activity.findViewById(R.id.st_short_bottom))
        assertEquals(1, AppConfig.slideLike)
        assertEquals(listOf(true, false), lists.map { it.isShown })
        press(activity.findViewById(R.id.st_short_top))
        assertEquals(0, AppConfig.slideLike)
        // One modify_slide_spec action is expected per switch press, three in all.
        assertEquals(3, sent.count { it == "modify_slide_spec" })
    }

    @Test
    fun customPathEntryOpensOnlyWhileSlideServiceRuns() {
        val activity = open()
        val entry = activity.findViewById<View>(R.id.shortcut_custom_path)
        entry.performClick()
        // While the slide service is not marked running, a tap only shows the open_server toast
        // and starts nothing. Once FloatWindowService is marked running, the same tap opens
        // CustomPathActivity.
        assertEquals(activity.getString(R.string.open_server), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        TestApps.markRunning(FloatWindowService::class.java)
        entry.performClick()
        assertEquals(CustomPathActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
