package com.evlania.slide.service

import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.slide.R
import com.evlania.slide.TestApps.idle
import com.evlania.slide.TestApps.launched
import com.evlania.slide.TestApps.mailApp
import com.evlania.slide.TestApps.pickMailForSlot
import com.evlania.slide.TestApps.touch
import com.evlania.slide.TestApps.windows
import com.evlania.slide.activity.EdgeSlideActivity
import com.evlania.slide.app.EdgeConfig
import com.evlania.slide.model.AppInfo
import com.evlania.slide.util.EdgeSpec
import com.evlania.slide.view.EdgeContainerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.AppManager

@RunWith(RobolectricTestRunner::class)
class EdgeSlideServiceTest {
    private fun touchWindows() = windows().filter { it.javaClass == View::class.java }

    @Test
    fun chosenAppIsSavedAndShownInServiceChooser() {
        val service = Robolectric.buildService(EdgeSlideService::class.java).create().get()
        val activity = Robolectric.buildActivity(EdgeSlideActivity::class.java).setup().get()
        pickMailForSlot(activity, activity.findViewById<RecyclerView>(R.id.rv_edge_slide_list), 1)

        assertEquals("com.example.mail/com.example.mail.Main", EdgeConfig.edgeSlideList.split(",")[1])
        val chooser = EdgeSlideService::class.java.getDeclaredField("leftChooseView")
            .apply { isAccessible = true }.get(service) as EdgeContainerView
        assertEquals("Mail", (chooser.itemViews[1].tag as AppInfo).name)
    }

    @Test
    fun dragOutOfCornerOpensChooserAndLaunchesSelectedApp() {
        AppManager.getAppList()[0] = mailApp()
        Robolectric.buildService(EdgeSlideService::class.java).create()
        idle(300)
        val corner = touchWindows().first {
            (it.layoutParams as WindowManager.LayoutParams).gravity == Gravity.BOTTOM or Gravity.LEFT
        }
        // Item 0 stands one radius straight above the corner item's centre (85 px in).
        val y = EdgeSpec.edgeTouchWidth - EdgeSpec.touchRadius - 85f
        touch(corner, MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(corner, MotionEvent.ACTION_MOVE, 85f, y)
        idle()
        touch(corner, MotionEvent.ACTION_MOVE, 85f, y)
        touch(corner, MotionEvent.ACTION_UP, 85f, y)

        assertEquals("com.example.mail.Main", launched())
    }

    @Test
    fun touchWidthFromScreenResizesTouchWindows() {
        Robolectric.buildService(EdgeSlideService::class.java).create()
        val activity = Robolectric.buildActivity(EdgeSlideActivity::class.java).setup().get()
        idle(300)
        activity.findViewById<CommonSlideItemView>(R.id.sd_edge_width).progress = 200
        idle(20)

        assertEquals(List(4) { listOf(100, 200) }, touchWindows().map { listOf(it.width, it.height).sorted() })
    }
}
