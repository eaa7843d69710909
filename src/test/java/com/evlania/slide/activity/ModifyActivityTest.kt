/*
 * Robolectric tests drive the slide style editing screen and check that its rows write AppConfig:
 * the bottom margin slider, the colour dialog, theme export and import through the clipboard, and
 * the background image chooser. open can create FloatWindowService first, for tests whose values
 * pass through the running service. The controller is kept in a field so that tearDown destroys it
 * after each test. Dialogs are looked up by fragment tag only after idle has let their
 * transactions commit.
 */
package com.evlania.slide.activity

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.slide.R
import com.evlania.slide.TestApps.idle
import com.evlania.slide.app.AppConfig
import com.evlania.slide.service.FloatWindowService
import com.evlania.slide.util.SlideSpec
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import unnamed.BgChooseDialog
import unnamed.ClipboardHelper
import unnamed.ColorChooseDialog

@RunWith(RobolectricTestRunner::class)
class ModifyActivityTest {

    /**
     * Stays null when a test opens the screen without the service, in which case tearDown does
     * nothing.
     */
    private var service: ServiceController<FloatWindowService>? = null

    @After
    fun tearDown() {
        service?.destroy()
    }

    private fun open(withService: Boolean = false): ModifyActivity {
        // The service is created before the activity, so it already exists when the screen's rows
        // send their values.
        if (withService) service = Robolectric.buildService(FloatWindowService::class.java).create()
        return Robolectric.buildActivity(ModifyActivity::class.java).setup().get()
    }

    @Test
    fun storedValueLoadsAndBottomMarginSliderIsStoredByTheService() {
        AppConfig.slideBottomMargin = 60
        val activity = open(withService = true)
        val slider = activity.findViewById<CommonSlideItemView>(R.id.sd_bottom_margin)
        assertEquals(60, slider.progress)
        slider.setProgress(123)
        idle()
        // Both the live SlideSpec and the stored AppConfig must read 123, which shows the value
        // went through the service into storage.
        assertEquals(123, SlideSpec.slideBottomMargin)
        assertEquals(123, AppConfig.slideBottomMargin)
    }

    @Test
    fun chosenColourReachesTheService() {
        AppConfig.slideBgColor = 0x33000000
        val activity = open(withService = true)
        activity.findViewById<View>(R.id.st_slide_color).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("chooseDialog") as ColorChooseDialog
        // Red 200, with green and blue at 0 and the stored alpha 0x33 kept, gives Color.argb(0x33,
        // 200, 0, 0) once OK is pressed.
        dialog.requireView().findViewById<SeekBar>(R.id.sb_color_red).progress = 200
        dialog.requireView().findViewById<View>(R.id.tv_color_ok).performClick()
        idle()
        assertEquals(Color.argb(0x33, 200, 0, 0), AppConfig.slideBgColor)
    }

    @Test
    fun exportThenImportRestoresTheTheme() {
        val activity = open()
        AppConfig.slideRadius = 42
        // Export copies the current theme, radius 42, to the clipboard; importing after the radius
        // is changed to 7 must bring 42 back.
        activity.findViewById<View>(R.id.cs_export_theme).performClick()
        AppConfig.slideRadius = 7
        activity.findViewById<View>(R.id.cs_import_theme).performClick()
        assertEquals(42, AppConfig.slideRadius)
        assertEquals(activity.getString(R.string.import_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun badClipboardTextIsRefused() {
        // The clip is set before the import click; text that is not a theme must be refused with
        // the parse_failed toast.
        val activity = open()
        ClipboardHelper.clipboardManager().setPrimaryClip(ClipData.newPlainText("text", "{not a theme"))
        activity.findViewById<View>(R.id.cs_import_theme).performClick()
        assertEquals(activity.getString(R.string.parse_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backgroundRowStoresNoneOrAPickedImage() {
        // The mode starts at 1, so the later writes of 0 for none and 2 for a custom image each
        // show up as a change.
        AppConfig.imageBgMode = 1
        val activity = open()
        // choose opens the chooser from the row and clicks one option in it, idling after each
        // step so the dialog can show and then act.
        fun choose(id: Int) {
            activity.findViewById<View>(R.id.st_bg_image_switch).performClick()
            idle()
            val dialog = activity.supportFragmentManager.findFragmentByTag("chooseBg") as BgChooseDialog
            dialog.requireView().findViewById<View>(id).performClick()
            idle()
        }
        choose(R.id.rb_bg_none)
        assertEquals(0, AppConfig.imageBgMode)
        choose(R.id.rb_bg_custom)
        val picked = Uri.parse("content://media/external/images/1")
        // The stream is registered before the result is delivered, so the screen can read the
        // three bytes when it handles the pick.
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // The result goes back through the same request intent with RESULT_OK and the picked URI,
        // as the system returns it after a pick.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        assertEquals(2, AppConfig.imageBgMode)
        // The file at customBgPath must hold exactly the three picked bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), File(AppConfig.customBgPath).readBytes())
    }
}
