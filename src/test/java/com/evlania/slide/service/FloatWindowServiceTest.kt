package com.evlania.slide.service

import android.graphics.Color
import android.view.MotionEvent
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import com.evlania.hz_common_lib.DensityUtil
import com.evlania.slide.R
import com.evlania.slide.TestApps.idle
import com.evlania.slide.TestApps.launched
import com.evlania.slide.TestApps.touch
import com.evlania.slide.TestApps.windows
import com.evlania.slide.TestApps
import com.evlania.slide.model.AppInfo
import com.evlania.slide.util.SlideSpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import unnamed.Analytics

@RunWith(RobolectricTestRunner::class)
class FloatWindowServiceTest {
    private lateinit var controller: ServiceController<FloatWindowService>

    private fun start(): FloatWindowService {
        TestApps.install("com.example.mail", "Mail")
        TestApps.install("com.example.zoom", "Zoom")
        TestApps.load()
        controller = Robolectric.buildService(FloatWindowService::class.java).create()
        idle(100)
        return controller.get()
    }

    // The left strip is the first strip window added.
    private fun strip() = windows().firstNotNullOf { it.findViewById<LinearLayout>(R.id.ll_choose_container) }

    private fun stripItems() = (0 until strip().childCount).map { strip().getChildAt(it) as TextView }

    @After
    fun stop() {
        if (::controller.isInitialized) controller.destroy()
    }

    @Test
    fun stripsHoldTheLettersOfInstalledApps() {
        start()
        val letters = stripItems().map { it.text.toString().lowercase() }

        assertTrue(letters.containsAll(listOf("m", "z")))
        assertEquals(letters.sorted(), letters)
    }

    /** Slides on the left strip to the letter "z", then to [releaseX], and lifts there. */
    private fun slideToZ(releaseX: Float): GridView {
        val touchView = start().touchViewLeft
        val z = stripItems().indexOfFirst { it.text.toString().equals("z", true) }
        val itemHeight = DensityUtil.dip2px(touchView.context, SlideSpec.ITEM_HEIGHT.toFloat())
        val y = (z + 0.5f) * itemHeight - SlideSpec.touchTopMargin
        touch(touchView, MotionEvent.ACTION_DOWN, 10f, y)
        touch(touchView, MotionEvent.ACTION_MOVE, 10f, y)
        touch(touchView, MotionEvent.ACTION_MOVE, SlideSpec.containerLeftMargin / 2f, y)
        idle()
        val grid = windows().firstNotNullOf { it.findViewById<GridView>(R.id.gv_choose_app) }
        touch(touchView, MotionEvent.ACTION_MOVE, releaseX, y)
        touch(touchView, MotionEvent.ACTION_UP, releaseX, y)
        idle()
        return grid
    }

    @Test
    fun slideOnStripOpensLetterGridAndReleaseLaunchesApp() {
        val grid = slideToZ(SlideSpec.containerLeftMargin + 20f)

        assertEquals(listOf("Zoom"), (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as AppInfo).name })
        assertEquals("com.example.zoom.Main", launched())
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
        Analytics.send(
            "action_modify_slide_text_color",
            mapOf("alpha" to 255, "red" to 255, "green" to 0, "blue" to 0)
        )
        idle()

        assertTrue(stripItems().all { it.currentTextColor == Color.RED })
    }
}
