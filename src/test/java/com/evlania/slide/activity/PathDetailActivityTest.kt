package com.evlania.slide.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.R
import com.evlania.slide.TestApps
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import unnamed.JsonHelper

@RunWith(RobolectricTestRunner::class)
class PathDetailActivityTest {
    private val alpha = "com.example.alpha"
    private var detailController: ActivityController<PathDetailActivity>? = null

    @Before
    fun setUp() {
        TestApps.install(alpha, "Alpha")
        AppConfig.customInfoList = ""
    }

    /** Destroyed as Android would, so it stops listening for ResultEvent. */
    @After
    fun tearDown() {
        detailController?.destroy()
    }

    private fun run(name: String, pkg: String): PathDetailActivity {
        detailController = Robolectric.buildActivity(PathDetailActivity::class.java).setup()
        val detail = detailController!!.get()
        detail.findViewById<TextView>(R.id.tv_tool_name).text = name
        detail.findViewById<TextView>(R.id.tv_tool_pkg).text = pkg
        detail.findViewById<TextView>(R.id.tv_tool_activity).text = "$alpha.Main"
        detail.findViewById<View>(R.id.container_tool_run).performClick()
        return detail
    }

    private fun stored() = JsonHelper.instance().fromJson(AppConfig.customInfoList, Array<CustomInfo>::class.java)

    @Test
    fun verifiedPathIsSavedAndListed() {
        val detail = run("Alpha path", alpha)
        assertTrue(detail.isFinishing)
        assertEquals(alpha, stored().single().packageName)
        val listed = Robolectric.buildActivity(CustomPathActivity::class.java).setup().get()
        assertEquals(1, listed.findViewById<RecyclerView>(R.id.rv_custom_app_list).adapter!!.itemCount)
    }

    @Test
    fun duplicatePathIsRefused() {
        val saved = CustomInfo().apply { name = "Alpha path"; packageName = alpha; uri = "" }
        AppConfig.customInfoList = JsonHelper.toJson(listOf(saved))
        val detail = run("Alpha path", alpha)
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.exit_save_failed)))
        assertEquals(1, stored().size)
    }

    @Test
    fun emptyPackageIsRefused() {
        val detail = run("Alpha path", "")
        assertEquals(detail.getString(R.string.pkg_null), ShadowToast.getTextOfLatestToast())
        assertFalse(detail.isFinishing)
        assertEquals("", AppConfig.customInfoList)
    }
}
