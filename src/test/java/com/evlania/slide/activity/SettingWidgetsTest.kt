/*
 * Robolectric tests that drive the setting widgets of the little-window, quick-list and edge-slide
 * screens through their views, then check what the screen shows and what was written to AppConfig.
 * Each test builds a fresh activity with buildActivity(...).setup(), acts through findViewById,
 * clicks and touches, and calls idle() before reading results it expects only after queued work
 * has run.
 */
package com.evlania.slide.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evlania.hzuilib.view.ChooseValueDialog
import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.hzuilib.view.CommonTitleView
import com.evlania.slide.R
import com.evlania.slide.TestApps.idle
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
import org.robolectric.shadows.ShadowToast
import unnamed.dpToPx

@RunWith(RobolectricTestRunner::class)
class SettingWidgetsTest {

    private fun littleWindow() = Robolectric.buildActivity(LittleWindowSettingActivity::class.java).setup().get()

    @Test
    fun switchTapReachesTheScreenButCodeChangesDoNot() {
        // The setting starts off, so the first assertion can show that setChecked from code leaves
        // it false.
        AppConfig.littleWindow = false
        val activity = littleWindow()
        val row = activity.findViewById<CommonSettingView>(R.id.little_window_switch)
        row.setChecked(true)
        assertFalse(AppConfig.littleWindow)
        row.setChecked(false)
        val switch = row.findViewById<View>(R.id.sw_setting)
        // The switch is marked pressed, as a real touch would leave it. The test expects only this
        // tapped path, not setChecked, to write AppConfig.littleWindow.
        switch.isPressed = true
        switch.performClick()
        assertTrue(AppConfig.littleWindow)
    }

    @Test
    fun chosenValueIsSetAndKeptInRange() {
        val activity = littleWindow()
        val item = activity.findViewById<CommonSlideItemView>(R.id.little_window_top)
        // Opens the value dialog from the item's value text, types text and confirms. The dialog
        // is found by its "chooseDialog" tag once idle() has let the fragment be added.
        fun choose(text: String) {
            item.findViewById<View>(R.id.tv_slide_item_value).performClick()
            idle()
            val dialog = activity.supportFragmentManager.findFragmentByTag("chooseDialog") as ChooseValueDialog
            dialog.requireView().findViewById<EditText>(R.id.et_choose_value).setText(text)
            dialog.requireView().findViewById<View>(R.id.tv_choose_confirm).performClick()
            idle()
        }
        choose("300")
        assertEquals("300", item.getValue())
        // The chosen top value is expected at field index 1 of the comma-separated stored
        // location.
        assertEquals("300", AppConfig.littleWindowLocation.split(",")[1])
        choose("99999")
        // 99999 lies beyond the slider's range, so the progress is expected to be held at its
        // maximum rather than at the typed number.
        assertEquals(item.getMaxValue(), item.progress)
    }

    @Test
    fun loadingDialogShowsAndHides() {
        val activity = littleWindow()
        activity.showLoadingDialog()
        idle()
        // The !! fails the test if no fragment with the "loading" tag was added.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("loading")!!.isAdded)
        activity.dismissLoading()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))
    }

    @Test
    fun scaleContainerClicksOnlyWhenReleasedInside() {
        val activity = Robolectric.buildActivity(SlideLikeActivity::class.java).setup().get()
        val card = activity.findViewById<View>(R.id.shortcut_custom_path)
        fun touch(upX: Float) {
            val t = SystemClock.uptimeMillis()
            // Down at (1,1) inside the card, then up 50 ms later at upX. An upX of -50 lies left
            // of the view's left edge.
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, upX, 1f, 0))
        }
        touch(-50f)
        // No toast means the release outside the card produced no click. This relies on no toast
        // having been shown earlier in the test.
        assertNull(ShadowToast.getTextOfLatestToast())
        touch(1f)
        // Released inside, the click goes through. With the slide service not running, the card
        // answers with the open_server toast.
        assertEquals(activity.getString(R.string.open_server), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun processViewShowsServiceState() {
        val activity = Robolectric.buildActivity(EdgeSlideActivity::class.java).setup().get()
        val start = activity.findViewById<SlideProcessView>(R.id.edge_slide_start)
        // With no service started, the start row reads as closed in both its subtitle and its
        // state text.
        assertFalse(start.isOpened())
        assertEquals(activity.getString(R.string.un_running), start.findViewById<TextView>(R.id.tv_process_sub_title).text)
        assertEquals(activity.getString(R.string.process_closed), start.findViewById<TextView>(R.id.tv_process_state).text)
    }

    @Test
    fun titleCollapsesWhileScrolledAndReopensAtTop() {
        val activity = littleWindow()
        val bar = activity.findViewById<CommonTitleView>(R.id.common_title).findViewById<View>(R.id.fl_title_container)
        fun scrollTo(y: Int): Int {
            activity.scrollView!!.scrollTo(0, y)
            // idle(1000) gives the title resize time to finish before its height is read.
            idle(1000)
            return bar.layoutParams.height
        }
        // Scrolled 200 px down, the bar collapses to 32 dp converted to px; back at the top it
        // returns to 56 dp.
        assertEquals(dpToPx(32).toInt(), scrollTo(200))
        assertEquals(dpToPx(56).toInt(), scrollTo(0))
    }
}
