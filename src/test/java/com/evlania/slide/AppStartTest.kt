/*
 * Starts the app under Robolectric and checks that the launcher activity shows a screen full of
 * text.
 */
package com.evlania.slide

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evlania.slide.activity.MainActivity
import com.evlania.slide.app.SlideApplication
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** README's start command: the Application, then the launcher, as Android starts them. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherShowsItsScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is SlideApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val texts = mutableListOf<String>()
        // Walks the view tree depth first and collects the text of each TextView that is not
        // blank. A hidden view is skipped together with all its children.
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        println("Launcher screen:\n" + texts.joinToString("\n") { "  $it" })
        // More than ten visible texts counts as a filled screen; the list printed above shows what
        // was found if this check fails.
        assertTrue(texts.size > 10)
    }
}
