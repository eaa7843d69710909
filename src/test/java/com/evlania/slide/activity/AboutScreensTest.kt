package com.evlania.slide.activity

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evlania.slide.R
import com.evlania.slide.TestApps.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 12: the about screens. */
@RunWith(RobolectricTestRunner::class)
class AboutScreensTest {
    @Test
    fun aboutShowsManifestVersionAndSharesThroughChooser() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("v.1.0", activity.findViewById<TextView>(R.id.tv_about_version).text.toString())
        activity.findViewById<View>(R.id.st_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aboutComposeBackControlClosesIt() {
        val activity = Robolectric.buildActivity(AboutComposeActivity::class.java).setup().get()
        idle()
        // The back control is the first line, inside 16dp + 8dp of padding.
        val at = 30 * activity.resources.displayMetrics.density
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at, at, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at, at, 0))
        idle()
        assertTrue(activity.isFinishing)
    }
}
