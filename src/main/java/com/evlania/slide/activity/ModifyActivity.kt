/*
 * A settings screen that loads stored values from AppConfig into sliders and toggles, then
 * attaches listeners that write changes back and report them through Analytics.send. The flow is:
 * onCreate inflates the layout, then loadSettings reads AppConfig into each view before
 * registering that view's listener. Some listeners write AppConfig and also send an event, and
 * others only send an event naming the value. Colour rows open ColorChooseDialog, which starts
 * from the stored colour and reports the picked channels as one event. Theme export and import go
 * through the clipboard as JSON, and onResume/onPause send a switch event and a touch colour in
 * pairs.
 */
package com.evlania.slide.activity

import android.os.Bundle
import android.widget.Toast
import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.scale_module.CommonScaleContainer
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import com.evlania.slide.model.ThemeInfo
import com.evlania.slide.util.SlideSpec
import unnamed.Analytics
import unnamed.BgChooseDialog
import unnamed.ClipboardHelper
import unnamed.ColorChooseDialog
import unnamed.JsonHelper
import unnamed.getClipboardText
import unnamed.setClipboardText
import unnamed.setOnViewClick
import kotlin.math.roundToInt

/**
 * Screen whose views are all found lazily by id, so no view lookup runs until a member first
 * touches it.
 */
class ModifyActivity : SlideBaseActivity() {

    /**
     * Each lazy view lookup runs once, on first access, which must come after setContentView;
     * before that, findViewById finds nothing and the !! throws a NullPointerException.
     */
    private val slideBottomMargin by lazy { findViewById<CommonSlideItemView>(R.id.sd_bottom_margin)!! }
    private val slideItemHeight by lazy { findViewById<CommonSlideItemView>(R.id.sd_item_height)!! }

    private val bgImageBlur by lazy { findViewById<CommonSlideItemView>(R.id.st_image_blur)!! }
    private val bgImageTransparent by lazy { findViewById<CommonSlideItemView>(R.id.st_image_transparent)!! }
    private val bgAnimDuration by lazy { findViewById<CommonSlideItemView>(R.id.st_image_anim_duration)!! }

    private val wordBig by lazy { findViewById<CommonSettingView>(R.id.sd_word_big)!! }

    private val containerWord by lazy { findViewById<CommonSettingView>(R.id.sd_container_word)!! }




    private val slideRadius by lazy { findViewById<CommonSlideItemView>(R.id.cs_slide_radius)!! }
    private val containerRadius by lazy { findViewById<CommonSlideItemView>(R.id.cs_container_radius)!! }
    private val categoryRadius by lazy { findViewById<CommonSlideItemView>(R.id.cs_category_radius)!! }
    private val categoryAppRadius by lazy { findViewById<CommonSlideItemView>(R.id.cs_category_app_radius)!! }


    /**
     * The touch-area sliders write AppConfig and then send one event that carries all three
     * current values together.
     */
    private val touchBottomMargin by lazy { findViewById<CommonSlideItemView>(R.id.touch_bottom_margin)!! }
    private val touchTopMargin by lazy { findViewById<CommonSlideItemView>(R.id.touch_top_margin)!! }
    private val touchWidth by lazy { findViewById<CommonSlideItemView>(R.id.touch_width)!! }
    private val touchNotice by lazy { findViewById<CommonSettingView>(R.id.touch_notice)!! }

    private val leftSlideSwitch by lazy { findViewById<CommonSettingView>(R.id.st_slide_left)!! }
    private val rightSlideSwitch by lazy { findViewById<CommonSettingView>(R.id.st_slide_right)!! }
    private val slideSensitive by lazy { findViewById<CommonSlideItemView>(R.id.sd_slide_sensitive)!! }
    private val wordMuti by lazy { findViewById<CommonSettingView>(R.id.st_word_muti)!! }
    private val screenMargin by lazy { findViewById<CommonSlideItemView>(R.id.sd_screen_margin)!! }
    private val cursorHeight by lazy { findViewById<CommonSlideItemView>(R.id.sd_cursor_height)!! }
    private val bothSlide by lazy { findViewById<CommonSettingView>(R.id.st_word_both_slide)!! }
    private val containerLeftMargin by lazy { findViewById<CommonSlideItemView>(R.id.container_left_margin)!! }
    private val containerRightMargin by lazy { findViewById<CommonSlideItemView>(R.id.container_right_margin)!! }



    private val slideFontSize by lazy { findViewById<CommonSlideItemView>(R.id.sd_item_font_size)!! }

    private val slideCircleRadius by lazy { findViewById<CommonSlideItemView>(R.id.sd_slide_radius)!! }

    private val cursorWidth by lazy {  findViewById<CommonSlideItemView>(R.id.civ_cursor_width)!! }

    private val currentBlur by lazy {  findViewById<CommonSettingView>(R.id.st_bg_current_blur)!! }

    private val slideCircleCenter by lazy {  findViewById<CommonSlideItemView>(R.id.sd_circle_center)!! }

    private val slideColor by lazy { findViewById<CommonSettingView>(R.id.st_slide_color)!! }
    private val containerColor by lazy { findViewById<CommonSettingView>(R.id.st_container_color)!! }
    private val categoryColor by lazy { findViewById<CommonSettingView>(R.id.st_category_color)!! }
    private val appTitleColor by lazy { findViewById<CommonSettingView>(R.id.st_apptitle_color)!! }
    private val bgImageSwitch by lazy { findViewById<CommonSettingView>(R.id.st_bg_image_switch)!! }
    private val bgColor by lazy { findViewById<CommonSettingView>(R.id.st_bg_color)!! }

    private val categoryTextColor by lazy { findViewById<CommonSettingView>(R.id.st_category_text_color)!! }

    private val containerTextColor by lazy { findViewById<CommonSettingView>(R.id.st_container_text_color)!! }

    private val slideTextColor by lazy { findViewById<CommonSettingView>(R.id.st_slide_text_color)!! }

    private val categoryAppColor by lazy { findViewById<CommonSettingView>(R.id.st_categoty_app_color)!! }

    /**
     * Unlike the lines above, importTheme and cursorColor below are looked up without !!.
     */
    private val exportTheme by lazy {  findViewById<CommonScaleContainer>(R.id.cs_export_theme)!! }
    private val importTheme by lazy {  findViewById<CommonScaleContainer>(R.id.cs_import_theme) }

    private val cursorColor by lazy {  findViewById<CommonSettingView>(R.id.st_cursor_color) }

    /**
     * The order of steps matters: the layout is inflated before loadSettings, because loadSettings
     * is the first code to read the lazy view fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify)
        loadSettings()
        initEmptyHook()
    }
    /**
     * These helpers differ only in the event name they pass and the key they put the value under
     * in the map given to Analytics.send.
     */
    private fun sendBooleanAction(action: String, value: Boolean) {
        Analytics.send(action, mapOf("boolean" to value))
    }

    private fun sendSimpleAction(action: String) {
        Analytics.send(action)
    }

    private fun sendIntAction(action: String, value: Int) {
        Analytics.send(action, mapOf("value" to value))
    }

    /**
     * onPause calls this with 0 and onResume with a resource colour, so the two calls come in
     * matching pairs.
     */
    private fun sendTouchShowColor(color: Int) {
        Analytics.send("ACTION_TOUCH_SHOW_COLOR", mapOf("color" to color))
    }

    /**
     * Besides sending the event, this stores the flag in AppConfig.isBig, which is the value
     * loadSettings reads into wordBig next time.
     */
    private fun applyBigWord(value: Boolean) {
        AppConfig.isBig = value
        Analytics.send("modify_word_big", mapOf("big" to value))
    }

    private fun sendSlideSwitch(value: Boolean) {
        Analytics.send("modify_slide", mapOf("switch" to value))
    }

    /**
     * The four channels are separate Ints in alpha, red, green, blue order, as ColorChooseDialog
     * passes them to its callback.
     */
    private fun sendColorAction(action: String, alpha: Int, red: Int, green: Int, blue: Int) {
        Analytics.send(action, mapOf("red" to red, "green" to green, "blue" to blue, "alpha" to alpha))
    }

    private fun sendRadiusAction(action: String, value: Int) {
        Analytics.send(action, mapOf("value" to value))
    }

    private fun sendCircleRadiusUpdate() {
        Analytics.send("ACTION_UPDATE_SLIDE_CIRCLE_RADIUS")
    }

    /**
     * Reads all three touch sliders at send time, so a change to one still reports the others; for
     * example, width moved to 30 while top is 10 and bottom is 20 sends margin_top 10,
     * margin_bottom 20, width 30.
     */
    private fun sendTouchUpdate() {
        Analytics.send(
            "action_update_touch",
            mapOf(
                "margin_top" to touchTopMargin.getValue(),
                "margin_bottom" to touchBottomMargin.getValue(),
                "width" to touchWidth.getValue()
            )
        )
    }

    private fun sendTouchNotice(show: Boolean) {
        Analytics.send("ACTION_TOUCH_NOTICE", mapOf("show" to show))
    }



    fun initEmptyHook() {

    }

    /**
     * The delayed callback is removed first, so a switch-on event queued by onResume cannot arrive
     * after the switch-off sent here.
     */
    override fun onPause() {
        super.onPause()
        window.decorView.removeCallbacks(switchOnAgain)
        sendSlideSwitch(false)
        sendTouchShowColor(0)
    }

    /**
     * Held in one field so the same Runnable instance passed to postDelayed can later be given to
     * removeCallbacks; a new lambda would not match.
     */
    private val switchOnAgain = Runnable { sendSlideSwitch(true) }

    override fun onResume() {
        super.onResume()
        sendSlideSwitch(true)
        // The switch-on event is sent once now and again 1000 ms later through the decor view's
        // message queue, unless the screen pauses first.
        window.decorView.postDelayed(switchOnAgain, 1000)
        // Sends the colour as a resolved ARGB Int, which onPause replaces by sending 0.
        sendTouchShowColor(resources.getColor(R.color.color_slide_40))
    }


    /**
     * All initial values are applied before any listener is registered, so no listener is attached
     * yet while the views take their starting values.
     */
    private fun loadSettings(){
        slideBottomMargin.setProgress(AppConfig.slideBottomMargin)
        slideItemHeight.setProgress(AppConfig.slideItemHeight)

        bgImageBlur.setProgress(AppConfig.bgImageBlur)
        bgImageTransparent.setProgress(AppConfig.bgImageTransparent)
        bgAnimDuration.setProgress(AppConfig.bgAnimDuration)

        wordBig.setChecked(AppConfig.isBig)
        containerWord.setChecked(AppConfig.showContainerName)

        slideRadius.setProgress(AppConfig.slideRadius)
        containerRadius.setProgress(AppConfig.containerRadius)
        categoryRadius.setProgress(AppConfig.categoryRadius)
        categoryAppRadius.setProgress(AppConfig.categoryAppRadius)

        touchBottomMargin.setProgress(AppConfig.touchBottomMargin)
        touchTopMargin.setProgress(AppConfig.touchTopMargin)
        touchWidth.setProgress(AppConfig.touchWidth)
        touchNotice.setChecked(AppConfig.touchNotice)

        leftSlideSwitch.setChecked(AppConfig.leftSlideOpen)
        rightSlideSwitch.setChecked(AppConfig.rightSlideOpen)
        slideSensitive.setProgress(AppConfig.slideSensitiveValue)
        wordMuti.setChecked(AppConfig.wordMuti)
        screenMargin.setProgress(AppConfig.slideMarginScreen)
        cursorHeight.setProgress(AppConfig.cursorHeight)
        bothSlide.setChecked(AppConfig.bothSlide)

        containerLeftMargin.setProgress(AppConfig.containerLeftMargin)
        containerRightMargin.setProgress(AppConfig.containerRightMargin)

        slideFontSize.setProgress(AppConfig.slideFontSize)
        slideCircleRadius.setProgress(AppConfig.slideCircleRadius)

        cursorWidth.setProgress(AppConfig.cursorWidth)
        currentBlur.setChecked(AppConfig.currentBlur)

        // AppConfig keeps the circle centre as a fraction of the slider range; for example, 0.37
        // with a maximum of 100 becomes 37 after rounding.
        slideCircleCenter.setProgress((AppConfig.slideCircleCenter * slideCircleCenter.getMaxValue()).roundToInt())

        // From here on, each view gets its listener; some store the value in AppConfig, and others
        // only pass it to an Analytics event.
        currentBlur.setOnItemCheckedListener { AppConfig.currentBlur = it }
        wordBig.setOnItemCheckedListener { applyBigWord(it) }
        // This listener only sends the event; AppConfig.showContainerName is not written here.
        containerWord.setOnItemCheckedListener { sendBooleanAction("action_show_container_word", it) }

        // The slide bottom margin and item height listeners send the value but do not assign
        // AppConfig here.
        slideBottomMargin.setOnProgressChanged {
            sendIntAction("modify_slide_bottom", it)
        }

        slideItemHeight.setOnProgressChanged {
            sendIntAction("modify_item_height", it)
        }

        // The colour rows below all follow one pattern: build a dialog, seed it with the stored
        // AppConfig colour, and send the picked channels under that row's event name, without
        // assigning AppConfig themselves. All of them show under the same fragment tag,
        // chooseDialog.
        slideColor.setOnItemClickListener {
            val dialog = ColorChooseDialog()
            dialog.setDefaultColor(AppConfig.slideBgColor)
            dialog.setOnColorSelected { alpha, red, green, blue ->
                sendColorAction("modify_slide_color", alpha, red, green, blue)
            }
            dialog.show(supportFragmentManager, "chooseDialog")
        }
        containerColor.setOnItemClickListener {
            val dialog = ColorChooseDialog()
            dialog.setDefaultColor(AppConfig.containerBgColor)
            dialog.setOnColorSelected { alpha, red, green, blue ->
                sendColorAction("modify_container_color", alpha, red, green, blue)
            }
            dialog.show(supportFragmentManager, "chooseDialog")
        }

        categoryColor.setOnItemClickListener {
            val dialog = ColorChooseDialog()
            dialog.setDefaultColor(AppConfig.containerCategoryColor)
            dialog.setOnColorSelected { alpha, red, green, blue ->
                sendColorAction("action_modify_category_color", alpha, red, green, blue)
            }
            dialog.show(supportFragmentManager, "chooseDialog")
        }

        appTitleColor.setOnItemClickListener {
            val dialog = ColorChooseDialog()
            dialog.setDefaultColor(AppConfig.containerAppTitleColor)
            dialog.setOnColorSelected { alpha, red, green, blue ->
                sendColorAction("action_modify_app_title_color", alpha, red, green, blue)
            }
            dialog.show(supportFragmentManager, "chooseDialog")
        }

        // Opens the background dialog with no default or callback set here, so its effect is left
        // to BgChooseDialog.
        bgImageSwitch.setOnItemClickListener {
            val dialog = BgChooseDialog()
            dialog.show(supportFragmentManager, "chooseBg")
        }

        // The three background sliders only assign AppConfig and send no event.
        bgImageBlur.setOnProgressChanged {
            AppConfig.bgImageBlur = it
        }
        bgImageTransparent.setOnProgressChanged {
            AppConfig.bgImageTransparent = it
        }
        bgAnimDuration.setOnProgressChanged {
            AppConfig.bgAnimDuration = it
        }

        bgColor.setOnItemClickListener {
            val dialog = ColorChooseDialog()
            dialog.setDefaultColor(AppConfig.imageBgColor)
            dialog.setOnColorSelected { alpha, red, green, blue ->
                sendColorAction("action_modify_image_bg_color", alpha, red, green, blue)
            }
            dialog.show(supportFragmentManager, "chooseDialog")
        }

        slideTextColor.setOnItemClickListener {
            val dialog = ColorChooseDialog()
            dialog.setDefaultColor(AppConfig.slideTextColor)
            dialog.setOnColorSelected { alpha, red, green, blue ->
                sendColorAction("action_modify_slide_text_color", alpha, red, green, blue)
            }
            dialog.show(supportFragmentManager, "chooseDialog")
        }
        containerTextColor.setOnItemClickListener {
            val dialog = ColorChooseDialog()
            dialog.setDefaultColor(AppConfig.containerTextColor)
            dialog.setOnColorSelected { alpha, red, green, blue ->
                sendColorAction("action_modify_container_text_color", alpha, red, green, blue)
            }
            dialog.show(supportFragmentManager, "chooseDialog")
        }
        categoryTextColor.setOnItemClickListener {
            val dialog = ColorChooseDialog()
            dialog.setDefaultColor(AppConfig.categoryTextColor)
            dialog.setOnColorSelected { alpha, red, green, blue ->
                sendColorAction("action_modify_category_text_color", alpha, red, green, blue)
            }
            dialog.show(supportFragmentManager, "chooseDialog")
        }

        categoryAppColor.setOnItemClickListener {
            val dialog = ColorChooseDialog()
            dialog.setDefaultColor(AppConfig.categoryAppColor)
            dialog.setOnColorSelected { alpha, red, green, blue ->
                sendColorAction("action_modify_category_app_color", alpha, red, green, blue)
            }
            dialog.show(supportFragmentManager, "chooseDialog")
        }

        // The four radius sliders send their value under distinct event names, without assigning
        // AppConfig here.
        slideRadius.setOnProgressChanged { sendRadiusAction("action_modify_slide_radius", it) }
        containerRadius.setOnProgressChanged { sendRadiusAction("action_modify_container_radius", it) }
        categoryRadius.setOnProgressChanged { sendRadiusAction("action_modify_category_radius", it) }
        categoryAppRadius.setOnProgressChanged { sendRadiusAction("action_modify_category_app_radius", it) }

        // Each touch slider stores its own value first, so AppConfig holds the new number when
        // sendTouchUpdate runs.
        touchBottomMargin.setOnProgressChanged {
            AppConfig.touchBottomMargin = it
            sendTouchUpdate()
        }
        touchTopMargin.setOnProgressChanged {
            AppConfig.touchTopMargin = it
            sendTouchUpdate()
        }
        touchWidth.setOnProgressChanged {
            AppConfig.touchWidth = it
            sendTouchUpdate()
        }

        // Stores the flag and sends it, so AppConfig and the event carry the same boolean.
        touchNotice.setOnItemCheckedListener {
            AppConfig.touchNotice = it
            sendTouchNotice(it)
        }

        // Sensitivity is only sent as an event; AppConfig.slideSensitiveValue is read in
        // loadSettings but not assigned here.
        slideSensitive.setOnProgressChanged { sendIntAction("action_modify_sensitive", it) }

        // The left and right switches each store their own AppConfig flag and then send it under
        // their own event name.
        leftSlideSwitch.setOnItemCheckedListener { AppConfig.leftSlideOpen = it
            Analytics.send("LEFT_SWITCH", mapOf("switch" to it))
        }
        rightSlideSwitch.setOnItemCheckedListener { AppConfig.rightSlideOpen = it
            Analytics.send("RIGHT_SWITCH", mapOf("switch" to it))
        }
        wordMuti.setOnItemCheckedListener { AppConfig.wordMuti = it }

        // Export copies the serialized theme to the clipboard; import reads it back from there.
        exportTheme.setOnViewClick {
            // Any exception from serialising or clipboard access is caught below and shows the
            // same failure toast as an empty result.
            try {
                // Builds the theme from SlideSpec.generateThemeInfo() at click time, so the export
                // reflects the current settings.
                val theme = JsonHelper.instance().toJson(SlideSpec.generateThemeInfo())
                // A null or empty JSON string is treated as a failure and leaves the clipboard
                // untouched.
                if (theme.isNullOrEmpty()) {
                    Toast.makeText(mContext, getString(R.string.ex_failed), Toast.LENGTH_SHORT).show()
                }else{
                    ClipboardHelper.clipboardManager().setClipboardText(theme)
                    Toast.makeText(mContext, getString(R.string.copy_success), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(mContext, R.string.ex_failed, Toast.LENGTH_SHORT).show()
            }
        }

        // Clipboard text is read before any parsing, so an empty clipboard skips JSON handling
        // entirely.
        importTheme.setOnViewClick {
            val clipText = ClipboardHelper.clipboardManager().getClipboardText()
            // Stays null after any failure (empty clipboard or a parse exception), which sends
            // control to the parse_failed toast below.
            var theme: ThemeInfo? = null
            try {
                // The inner try catches parse errors; the outer one only wraps the emptiness
                // check.
                if (!clipText.isNullOrEmpty()) {
                    try {
                        theme = JsonHelper.instance()
                            .fromJson(clipText, ThemeInfo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }catch (e : Exception) {
                e.printStackTrace()
            }
            // Three different failures (empty clipboard, bad JSON, or SlideSpec.setTheme returning
            // false) all end in the same parse_failed toast.
            if (theme != null) {
                // The success toast depends on the Boolean from SlideSpec.setTheme, not only on
                // the JSON parsing.
                if (SlideSpec.setTheme(theme)) {
                    Toast.makeText(mContext, getString(R.string.import_success), Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(mContext, getString(R.string.parse_failed), Toast.LENGTH_SHORT).show()
                }
            }else{
                Toast.makeText(mContext, getString(R.string.parse_failed), Toast.LENGTH_SHORT).show()
            }
        }

        // Stores the margin and sends the same value, so the event and AppConfig agree.
        screenMargin.setOnProgressChanged {
            AppConfig.slideMarginScreen = it
            sendIntAction("ACTION_SCREEN_MARGIN", it)
        }

        cursorColor.setOnItemClickListener {
            val dialog = ColorChooseDialog()
            dialog.setDefaultColor(AppConfig.cursorColor)
            dialog.setOnColorSelected { alpha, red, green, blue ->
                sendColorAction("ACTION_CURSOR_COLOR", alpha, red, green, blue)
            }
            dialog.show(supportFragmentManager, "chooseDialog")
        }

        cursorHeight.setOnProgressChanged {
            AppConfig.cursorHeight = it
            sendIntAction("ACTION_CURSOR_HEIGHT", it)
        }

        // Stores the flag only; no event is sent for this toggle.
        bothSlide.setOnItemCheckedListener { AppConfig.bothSlide = it }

        // The left and right container margins share one event with no payload, so the new number
        // is available only through AppConfig.containerLeftMargin and
        // AppConfig.containerRightMargin.
        containerLeftMargin.setOnProgressChanged {
            AppConfig.containerLeftMargin = it
            sendSimpleAction("ACTION_UPDATE_CONTAINER_MARGIN")
        }

        containerRightMargin.setOnProgressChanged {
            AppConfig.containerRightMargin = it
            sendSimpleAction("ACTION_UPDATE_CONTAINER_MARGIN")
        }

        // Stores the font size, then sends the item height event carrying SlideSpec.ITEM_HEIGHT
        // rather than the new font size.
        slideFontSize.setOnProgressChanged {
            AppConfig.slideFontSize = it
            sendIntAction("modify_item_height", SlideSpec.ITEM_HEIGHT)
        }

        slideCircleRadius.setOnProgressChanged {
            AppConfig.slideCircleRadius = it
            sendCircleRadiusUpdate()
        }

        // The circle centre and circle radius both send the same update event, with no value,
        // after writing AppConfig.
        slideCircleCenter.setOnProgressChanged {
            // The reverse of the mapping in loadSettings: progress 37 with a maximum of 100 stores
            // 0.37f. The 1.0f forces float division; with a maximum of 0 the result is Infinity,
            // or NaN for progress 0.
            AppConfig.slideCircleCenter = it * 1.0f / slideCircleCenter.getMaxValue()
            sendCircleRadiusUpdate()
        }

        cursorWidth.setOnProgressChanged {
            AppConfig.cursorWidth = it
            sendIntAction("ACTION_CURSOR_WIDTH", it)
        }


    }

}
