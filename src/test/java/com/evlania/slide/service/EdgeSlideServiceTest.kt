/*
 * Robolectric tests of the edge slide service together with its settings screen. They cover
 * choosing apps for slots, corner drags that open the arc chooser and launch an app, touch window
 * sizes, stored settings, starting and stopping from the screen's switch, the colour and reload
 * actions, and the preview arc. The service is built with buildService(...).create(), and
 * idle(300) lets its touch windows appear. Those windows are then found among windows() and driven
 * with synthetic touches, while private fields of the service and its views are read by reflection
 * to check what reached them.
 */
package com.evlania.slide.service

import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.slide.R
import com.evlania.slide.TestApps
import com.evlania.slide.TestApps.app
import com.evlania.slide.TestApps.forgetEarlierServices
import com.evlania.slide.TestApps.idle
import com.evlania.slide.TestApps.launched
import com.evlania.slide.TestApps.mailApp
import com.evlania.slide.TestApps.markRunning
import com.evlania.slide.TestApps.pickMailForSlot
import com.evlania.slide.TestApps.press
import com.evlania.slide.TestApps.touch
import com.evlania.slide.TestApps.windows
import com.evlania.slide.activity.EdgeSlideActivity
import com.evlania.slide.app.AppConfig
import com.evlania.slide.app.EdgeConfig
import com.evlania.slide.model.AppInfo
import com.evlania.slide.util.EdgeSpec
import com.evlania.slide.view.EdgeContainerView
import com.evlania.slide.view.SlideProcessView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.Analytics
import unnamed.AppManager

@RunWith(RobolectricTestRunner::class)
class EdgeSlideServiceTest {
    @Before
    fun setUp() = forgetEarlierServices()

    /**
     * Keeps only windows whose class is exactly View, so windows of any View subclass are left
     * out.
     */
    private fun touchWindows() = windows().filter { it.javaClass == View::class.java }

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    @Test
    fun chosenAppIsSavedAndShownInServiceChooser() {
        val service = Robolectric.buildService(EdgeSlideService::class.java).create().get()
        val activity = Robolectric.buildActivity(EdgeSlideActivity::class.java).setup().get()
        pickMailForSlot(activity, activity.findViewById<RecyclerView>(R.id.rv_edge_slide_list), 1)

        // Slot 1 is the second comma-separated entry, stored as package/activity.
        assertEquals("com.example.mail/com.example.mail.Main", EdgeConfig.edgeSlideList.split(",")[1])
        val chooser = service.field<EdgeContainerView>("leftChooseView")
        // The running service's left chooser is expected to show the new app too, read from the
        // tag of its item 1.
        assertEquals("Mail", (chooser.itemViews[1].tag as AppInfo).name)
    }

    @Test
    fun dragOutOfCornerOpensChooserAndLaunchesSelectedApp() {
        // Puts the mail app in slot 0, so that item 0 of the chooser launches it.
        AppManager.getAppList()[0] = mailApp()
        Robolectric.buildService(EdgeSlideService::class.java).create()
        idle(300)
        val corner = touchWindows().first {
            (it.layoutParams as WindowManager.LayoutParams).gravity == Gravity.BOTTOM or Gravity.LEFT
        }
        // Item 0 stands one radius straight above the corner item's centre (85 px in).
        val y = EdgeSpec.edgeTouchWidth - EdgeSpec.touchRadius - 85f
        // Down near the corner, then a move up and 85 px in to item 0's position. The move is
        // repeated after idle(), and the finger lifts on the item.
        touch(corner, MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(corner, MotionEvent.ACTION_MOVE, 85f, y)
        idle()
        touch(corner, MotionEvent.ACTION_MOVE, 85f, y)
        touch(corner, MotionEvent.ACTION_UP, 85f, y)

        assertEquals("com.example.mail.Main", launched())
    }

    @Test
    fun dragOutOfRightCornerPlaysTheRightArcsShow() {
        val service = Robolectric.buildService(EdgeSlideService::class.java).create().get()
        idle(300)
        val corner = touchWindows().first {
            (it.layoutParams as WindowManager.LayoutParams).gravity == Gravity.BOTTOM or Gravity.RIGHT
        }
        touch(corner, MotionEvent.ACTION_DOWN, 5f, 5f)
        // A drag 60 px straight up from the bottom-right corner. The right chooser is expected to
        // have played its show all the way to maxOffset.
        touch(corner, MotionEvent.ACTION_MOVE, 5f, -60f)
        idle()

        val arc = service.field<EdgeContainerView>("rightChooseView")
        assertEquals(arc.maxOffset, arc.field<Int>("currentOffset"))
    }

    @Test
    fun touchWidthFromScreenResizesTouchWindows() {
        Robolectric.buildService(EdgeSlideService::class.java).create()
        val activity = Robolectric.buildActivity(EdgeSlideActivity::class.java).setup().get()
        idle(300)
        // Setting the width slider to 200 should resize all four touch windows to 100 by 200 px.
        // Each window is compared with its sides sorted, so its orientation does not matter.
        activity.findViewById<CommonSlideItemView>(R.id.sd_edge_width).progress = 200
        idle(20)

        assertEquals(List(4) { listOf(100, 200) }, touchWindows().map { listOf(it.width, it.height).sorted() })
    }

    @Test
    fun serviceStartedInNewProcessUsesStoredTouchWidth() {
        // Only the stored value says 120. Windows of 60 by 120 show that the service read storage
        // rather than EdgeSpec's 80.
        EdgeConfig.edgeTouchWidth = 120
        EdgeSpec.edgeTouchWidth = 80 // a new process: only the stored value is set
        EdgeSpec.haveInit = false
        TestApps.startFromSwitch(EdgeSlideActivity::class.java, R.id.edge_slide_start, EdgeSlideService::class.java)
        idle(300)

        assertEquals(List(4) { listOf(60, 120) }, touchWindows().map { listOf(it.width, it.height).sorted() })
    }

    @Test
    fun settingsAreStoredAndReachService() {
        val service = Robolectric.buildService(EdgeSlideService::class.java).create().get()
        val a = Robolectric.buildActivity(EdgeSlideActivity::class.java).setup().get()
        a.findViewById<CommonSlideItemView>(R.id.sd_edge_long_click).progress = 500
        a.findViewById<CommonSlideItemView>(R.id.sd_edge_touch_radius).progress = 300
        // Each press flips one switch: little window and pause end up on, and app names end up
        // off.
        listOf(R.id.st_edge_little_window, R.id.st_edge_pause, R.id.st_edge_show_name).forEach { press(a.findViewById(it)) }
        idle()

        val stored = EdgeConfig.run { listOf(longClickTime, touchRadius, littleWindow, floatPause, showAppName) }
        assertEquals(listOf(500, 300, true, true, false), stored)
        // The same values must appear in EdgeSpec, and the left chooser's maxOffset follows the
        // touch radius of 300.
        assertEquals(stored, EdgeSpec.run { listOf(longClickTime, touchRadius, littleWindow, floatPause, showAppName) })
        assertEquals(300, service.field<EdgeContainerView>("leftChooseView").maxOffset)
    }

    @Test
    fun switchStartsServiceAndStopsIt() {
        val a = Robolectric.buildActivity(EdgeSlideActivity::class.java).setup().get()
        val start = a.findViewById<SlideProcessView>(R.id.edge_slide_start)
        // The first tap turns AppConfig.edgeSwitch on, shows the "loading" dialog and asks the
        // system to start the service.
        start.findViewById<View>(R.id.csc_process_container).performClick()
        idle()
        assertTrue(AppConfig.edgeSwitch && a.supportFragmentManager.findFragmentByTag("loading") != null)
        assertEquals(EdgeSlideService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Robolectric does not run a started service, so the test creates it and marks it running.
        // After that the row reads as opened and the loading dialog is gone.
        val controller = Robolectric.buildService(EdgeSlideService::class.java).create()
        markRunning(EdgeSlideService::class.java)
        idle(300)
        assertTrue(start.isOpened() && a.supportFragmentManager.findFragmentByTag("loading") == null)
        // A plain tap takes the corners away for 2 s; the service stops within them
        touch(touchWindows().first(), MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(touchWindows().first(), MotionEvent.ACTION_UP, 5f, 5f)

        // The second tap turns the switch off, and the service stops itself. After destroy and 2
        // s, no touch windows remain.
        start.findViewById<View>(R.id.csc_process_container).performClick()
        idle()
        assertFalse(AppConfig.edgeSwitch)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        idle(2000)
        assertEquals(emptyList<View>(), touchWindows())
    }

    @Test
    fun serviceAnswersTouchColourAndReload() {
        Robolectric.buildService(EdgeSlideService::class.java).create()
        idle(300)
        val screen = Robolectric.buildActivity(EdgeSlideActivity::class.java).setup()
        idle()
        // Collects the distinct background colours of the touch windows.
        val colours = { touchWindows().map { (it.background as ColorDrawable).color }.distinct() }
        // While the settings screen is in front, the touch windows show color_slide_40. Pausing
        // the screen makes them fully transparent (0).
        assertEquals(listOf(app.getColor(R.color.color_slide_40)), colours())
        screen.pause()
        idle()
        assertEquals(listOf(0), colours())

        val old = touchWindows()
        // The reload action should replace all four touch windows with new instances, keeping none
        // of the old ones.
        Analytics.send("ACTION_RELOAD_VIEW")
        idle(1000)
        assertEquals(4, touchWindows().size)
        assertTrue(touchWindows().none { it in old })
    }

    @Test
    fun previewArcShowsSlotsAndReactsToTouch() {
        AppManager.getAppList()[0] = mailApp()
        val a = Robolectric.buildActivity(EdgeSlideActivity::class.java).setup().get()
        idle()
        val arc = a.findViewById<EdgeContainerView>(R.id.edge_container_show)
        // The preview arc on the screen has five items, and item 0 shows the very Drawable of app
        // list entry 0.
        assertEquals(5, arc.itemViews.size)
        val item = arc.itemViews[0]
        assertSame(AppManager.getAppList()[0]!!.appDrawable, item.field<Drawable>("iconDrawable"))
        // A down at item 0's centre should start its choose animation and no other item's.
        touch(arc, MotionEvent.ACTION_DOWN, (item.left + item.right) / 2f, (item.top + item.bottom) / 2f)

        assertTrue(item.field<ValueAnimator>("chooseAnimator").isStarted)
        assertNull(arc.itemViews.drop(1).firstOrNull { it.field<ValueAnimator>("chooseAnimator").isStarted })
    }
}
