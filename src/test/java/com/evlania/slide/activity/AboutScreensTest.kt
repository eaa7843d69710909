/*
 * Robolectric tests drive the two about screens: the view-based one is checked for its version
 * label, for a share chooser that wraps a text intent, and for a view intent to the strategy page.
 * The Compose screen has no view ids for its controls, so it is driven by raw touch events
 * instead. tap sends a down and an up to the content root and then idles, so it only works after
 * setup and an idle have let Compose lay out. The copy test finds its control through the merged
 * semantics tree and taps the centre of that control's bounds.
 */
package com.evlania.slide.activity

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.evlania.slide.TestApps
import com.evlania.slide.R
import com.evlania.slide.TestApps.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The about screens. */
@RunWith(RobolectricTestRunner::class)
class AboutScreensTest {
    @Test
    fun aboutShowsManifestVersionSharesThroughChooserAndOpensStrategyPage() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("v.1.0", activity.findViewById<TextView>(R.id.tv_about_version).text.toString())
        activity.findViewById<View>(R.id.st_share).performClick()
        // nextStartedActivity takes the oldest recorded start, so the chooser must be read before
        // the strategy click records another.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT))
        activity.findViewById<View>(R.id.st_strategy).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("http://www.app.example/slidestrategy.html"), page.action to page.data)
    }

    @Test
    fun aboutComposeBackControlClosesIt() {
        val activity = Robolectric.buildActivity(AboutComposeActivity::class.java).setup().get()
        idle()
        // The back control is the first line, inside 16dp + 8dp of padding.
        val at = 30 * activity.resources.displayMetrics.density
        tap(activity, at, at)
        assertTrue(activity.isFinishing)
    }

    private fun tap(activity: AboutComposeActivity, x: Float, y: Float) {
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // Both events share one down time, and the up is stamped 50 ms later, so the pair forms a
        // single short tap.
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun aboutComposeCopyControlCopiesToastsAndLaunchesTheChatApp() {
        // The chat app is installed before the screen opens, because after the copy the screen is
        // expected to launch that package.
        TestApps.install("com.tencent.mm", "WeChat")
        val activity = Robolectric.buildActivity(AboutComposeActivity::class.java).setup().get()
        idle()
        // The first child of the content view holds the Compose host, and the first child of that
        // host implements ViewRootForTest.
        val compose = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0)
        // single throws if no node, or more than one node, shows the copy label, so that label
        // must be unique on the screen.
        val copy = (compose as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).single {
            it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == activity.getString(R.string.copy_contact)
        }
        tap(activity, copy.boundsInRoot.center.x, copy.boundsInRoot.center.y)
        assertEquals("demo_user", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制:demo_user", ShadowToast.getTextOfLatestToast())
        assertEquals("com.tencent.mm", shadowOf(activity).nextStartedActivity.component?.packageName)
    }
}
