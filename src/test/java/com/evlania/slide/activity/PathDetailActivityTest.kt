/*
 * Robolectric tests cover saving custom launch paths from the detail screen and managing them on
 * the custom path list. setUp installs one app and empties the stored list, which is JSON in
 * AppConfig.customInfoList, so each test starts with no saved paths; stored parses that JSON back
 * into CustomInfo entries. run passes a name, package and activity to TestApps.savePath and keeps
 * the returned controller, so that tearDown can destroy the screen. The list test measures and
 * lays out its RecyclerView by hand so that view holders exist before any row is clicked.
 */
package com.evlania.slide.activity

import android.content.ClipData
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.R
import com.evlania.slide.TestApps
import com.evlania.slide.TestApps.idle
import com.evlania.slide.service.FloatWindowService
import com.evlania.slide.view.PackageToolsView
import com.evlania.slide.app.AppConfig
import com.evlania.slide.model.CustomInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import unnamed.ClipboardHelper
import unnamed.ConfirmDialog
import unnamed.JsonHelper

@RunWith(RobolectricTestRunner::class)
class PathDetailActivityTest {
    private val alpha = "com.example.alpha"
    /**
     * Holds whichever detail screen a test built, so tearDown can destroy it; it stays null when
     * no screen was built.
     */
    private var detailController: ActivityController<PathDetailActivity>? = null

    @Before
    fun setUp() {
        TestApps.install(alpha, "Alpha")
        // An empty string means no saved paths, and the empty-package test checks that it is left
        // unchanged.
        AppConfig.customInfoList = ""
    }

    /** Destroyed as Android would, so it stops listening for ResultEvent. */
    @After
    fun tearDown() {
        detailController?.destroy()
    }

    private fun run(name: String, pkg: String): PathDetailActivity {
        // The activity is always the alpha main class; only the name and the package vary between
        // tests.
        detailController = TestApps.savePath(name, pkg, "$alpha.Main")
        return detailController!!.get()
    }

    private fun stored() = JsonHelper.instance().fromJson(AppConfig.customInfoList, Array<CustomInfo>::class.java)

    @Test
    fun verifiedPathIsSavedAndListed() {
        val detail = run("Alpha path", alpha)
        // The screen finishing shows that the save succeeded and closed it.
        assertTrue(detail.isFinishing)
        assertEquals(alpha, stored().single().packageName)
        val listed = Robolectric.buildActivity(CustomPathActivity::class.java).setup().get()
        assertEquals(1, listed.findViewById<RecyclerView>(R.id.rv_custom_app_list).adapter!!.itemCount)
    }

    @Test
    fun duplicatePathIsRefused() {
        // A stored entry with the same name and package as the one run saves makes the new save a
        // duplicate, so the list stays at one entry.
        val saved = CustomInfo().apply { name = "Alpha path"; packageName = alpha; uri = "" }
        AppConfig.customInfoList = JsonHelper.toJson(listOf(saved))
        val detail = run("Alpha path", alpha)
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.exit_save_failed)))
        assertEquals(1, stored().size)
    }

    @Test
    fun emptyPackageIsRefused() {
        // An empty package stops the save before anything is written: the screen stays open and
        // the stored value stays empty.
        val detail = run("Alpha path", "")
        assertEquals(detail.getString(R.string.pkg_null), ShadowToast.getTextOfLatestToast())
        assertFalse(detail.isFinishing)
        assertEquals("", AppConfig.customInfoList)
    }

    @Test
    fun importFillsThePathFromClipboardJsonAndRefusesEmptyOrBadText() {
        detailController = Robolectric.buildActivity(PathDetailActivity::class.java).setup()
        val detail = detailController!!.get()
        fun import(text: String) {
            ClipboardHelper.clipboardManager().setPrimaryClip(ClipData.newPlainText("path", text))
            detail.findViewById<View>(R.id.tv_tool_import).performClick()
            idle()
        }
        fun shown(id: Int) = detail.findViewById<TextView>(id).text.toString()
        // Both an empty clip and malformed JSON must show parse_failed; resetting the toasts each
        // round keeps an earlier toast from passing the check.
        for (bad in listOf("", "{not a path")) {
            ShadowToast.reset()
            import(bad)
            assertEquals(detail.getString(R.string.parse_failed), ShadowToast.getTextOfLatestToast())
        }
        // The refused imports must leave the package field empty.
        assertEquals("", shown(R.id.tv_tool_pkg))
        import("""{"name":"Alpha path","packageName":"$alpha","activityName":"$alpha.Main"}""")
        // A field missing from the JSON, here uri, shows as empty text.
        assertEquals(listOf("Alpha path", alpha, "$alpha.Main", ""),
            listOf(R.id.tv_tool_name, R.id.tv_tool_pkg, R.id.tv_tool_activity, R.id.tv_tool_uri).map(::shown))
    }

    @Test
    fun customPathScreenDeletesAfterConfirmTogglesPathToolAndOpensDetail() {
        val paths = listOf("Alpha path", "Beta path").map { CustomInfo().apply { name = it; packageName = alpha; uri = it } }
        AppConfig.customInfoList = JsonHelper.toJson(paths)
        val service = Robolectric.buildService(FloatWindowService::class.java).create()
        val activity = Robolectric.buildActivity(CustomPathActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_custom_app_list)
        // An exact 1000 by 2000 px layout leaves room for both rows; without it
        // findViewHolderForAdapterPosition would return null.
        list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_custom_info_delete).performClick()
        idle()
        // Delete only opens the confirm dialog, so both paths stay stored until OK is pressed.
        assertEquals(2, stored().size)
        val confirm = activity.supportFragmentManager.findFragmentByTag("SlideConfirmDialog") as ConfirmDialog
        confirm.requireView().findViewById<View>(R.id.tv_confirm_ok).performClick()
        // Confirming removes row 0, the Alpha path, from storage and from the adapter.
        assertEquals(listOf("Beta path"), stored().map { it.name })
        assertEquals(1, list.adapter!!.itemCount)
        fun toolShown() = TestApps.windows().any { it is PackageToolsView }
        // Two presses toggle the tool: the first adds a PackageToolsView window and the second
        // removes it.
        TestApps.press(activity.findViewById(R.id.st_path_tool))
        assertTrue(toolShown())
        TestApps.press(activity.findViewById(R.id.st_path_tool))
        assertFalse(toolShown())
        activity.findViewById<View>(R.id.tv_add_detail).performClick()
        assertEquals(PathDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        service.destroy()
    }
}
