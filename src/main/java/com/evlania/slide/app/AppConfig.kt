/*
 * Keeps the slide feature's user settings in persistent key–value storage through SpUtils and
 * exposes each one as a property of a single shared object. Every getter reads storage directly
 * with a hard-coded default, so a value that was never saved reads as that default. Most setters
 * first copy the new value into the matching SlideSpec field and then persist it; the rest only
 * persist. Nothing here copies stored values back into SlideSpec, so a SlideSpec field changes
 * only when the matching setter runs. A few accessors build their storage key by appending a tag
 * or package name to a fixed prefix, giving one stored entry per tag or package.
 */
package com.evlania.slide.app

import android.annotation.SuppressLint
import android.content.Context

import androidx.annotation.Keep

import com.evlania.hz_common_lib.app.BaseApplication
import com.evlania.slide.util.SlideSpec

import unnamed.AppSettings
import unnamed.SpUtils

@SuppressLint("StaticFieldLeak")
@Keep
object AppConfig {

    /**
     * Read once, when AppConfig is first accessed, and reused for every storage call afterwards; a
     * later change to BaseApplication.context is not seen here.
     */
    private val mContext: Context = BaseApplication.context

    private const val BLOCK_APP_LIST = "BLOCK_APP_LIST" // 黑名单

    private const val CURRENT_BLUR = "CURRENT_BLUR" // 默认模糊

    /**
     * A different key from BLOCK_APP_LIST, so blackAppList and blockList are two independent
     * stored strings and writing one leaves the other unchanged.
     */
    private const val BLACK_APP_LIST = "BLACK_APP_LIST"

    /**
     * Defaults to true when nothing is stored. The setter updates SlideSpec before writing to
     * storage, so the in-memory value has already changed when the storage write runs.
     */
    @JvmStatic
    var leftSlideOpen: Boolean
        get() = SpUtils.getBoolean(mContext, LEFTSLIDEOPEN, true)
        set(value) {
            SlideSpec.leftSlideOpen = value
            SpUtils.putBoolean(mContext, LEFTSLIDEOPEN, value)
        }

    /**
     * Used above its declaration; const vals are compile-time constants inlined at each use, so
     * their position in the object does not matter.
     */
    private const val LEFTSLIDEOPEN = "LEFTSLIDEOPEN"

    @JvmStatic
    var rightSlideOpen: Boolean
        get() = SpUtils.getBoolean(mContext, RIGHTSLIDEOPEN, true)
        set(value) {
            SlideSpec.rightSlideOpen = value
            SpUtils.putBoolean(mContext, RIGHTSLIDEOPEN, value)
        }

    /**
     * Unlike most setters here, this one only persists and does not touch SlideSpec.
     */
    @JvmStatic
    var blackAppList: String
            get() = SpUtils.getString(mContext, BLACK_APP_LIST, "")
            set(value) {
                SpUtils.putString(mContext, BLACK_APP_LIST, value)
            }

    private const val RIGHTSLIDEOPEN = "RIGHTSLIDEOPEN"

    /**
     * Defaults to false until something is saved.
     */
    @JvmStatic
    var adviceConnect: Boolean
        get() = SpUtils.getBoolean(mContext, ADVICE_CONNECT, false)
        set(value) {
            SlideSpec.adviceConnect = value
            SpUtils.putBoolean(mContext, ADVICE_CONNECT, value)
        }

    private const val ADVICE_CONNECT = "ADVICE_CONNECT"
    @JvmStatic
    var adviceInstall: Boolean
        get() = SpUtils.getBoolean(mContext, ADVICE_INSTALL, false)
        set(value) {
            SlideSpec.adviceInstall = value
            SpUtils.putBoolean(mContext, ADVICE_INSTALL, value)
        }

    private const val ADVICE_INSTALL = "ADVICE_INSTALL"

    /**
     * Defaults to 30 when no value is stored; the setter accepts any Int without range checks.
     */
    @JvmStatic
    var slideRadius: Int
        get() = SpUtils.getInt(mContext, SLIDE_RADIUS, 30)
        set(value) {
            SlideSpec.slideRadius = value
            SpUtils.putInt(mContext, SLIDE_RADIUS, value)
        }

    private const val SLIDE_RADIUS = "SLIDE_RADIUS"

    @JvmStatic
    var slideMarginScreen: Int
        get() = SpUtils.getInt(mContext, SLIDE_MARGIN_SCREEN, 7)
        set(value) {
            SlideSpec.slideMarginScreen = value
            SpUtils.putInt(mContext, SLIDE_MARGIN_SCREEN, value)
        }

    private const val SLIDE_MARGIN_SCREEN = "SLIDE_MARGIN_SCREEN"

    /**
     * Default 0x33000000 is an ARGB colour int, black with alpha 0x33 (51 of 255); it fits in a
     * signed Int, so no toInt() is needed. Only persisted, with no SlideSpec copy.
     */
    @JvmStatic
    var slideBgColor: Int
        get() = SpUtils.getInt(mContext, SLIDE_BG_COLOR, 0x33000000)
        set(value) {
            SpUtils.putInt(mContext, SLIDE_BG_COLOR, value)
        }

    private const val SLIDE_BG_COLOR = "SLIDE_BG_COLOR"

    /**
     * The constant's name is spelled with a lowercase i, but the key string it holds is
     * "SLIDE_ITEM_HEIGHT"; storage uses the string, not the name.
     */
    @JvmStatic
    var slideItemHeight: Int
        get() = SpUtils.getInt(mContext, SLIDE_ITEM_HEiGHT, 22)
        set(value) {
            SpUtils.putInt(mContext, SLIDE_ITEM_HEiGHT, value)
        }

    private const val SLIDE_ITEM_HEiGHT = "SLIDE_ITEM_HEIGHT"

    @JvmStatic
    var slideBottomMargin: Int
        get() = SpUtils.getInt(mContext, SLIDE_BOTTOM_MARGIN, 300)
        set(value) {
            SpUtils.putInt(mContext, SLIDE_BOTTOM_MARGIN, value)
        }

    private const val SLIDE_BOTTOM_MARGIN = "SLIDE_BOTTOM_MARGIN"

    /**
     * Default 60; only persisted, with no SlideSpec copy.
     */
    @JvmStatic
    var slideSensitiveValue: Int
        get() = SpUtils.getInt(mContext, SLIDE_SENSITIVE_VALUE, 60)
        set(value) {
            SpUtils.putInt(mContext, SLIDE_SENSITIVE_VALUE, value)
        }

    private const val SLIDE_SENSITIVE_VALUE = "SLIDE_SENSITIVE_VALUE"

    @JvmStatic
    var slideFontSize: Int
        get() = SpUtils.getInt(mContext, SLIDE_FONT_SIZE, 16)
        set(value) {
            SlideSpec.slideFontSize = value
            SpUtils.putInt(mContext, SLIDE_FONT_SIZE, value)
        }

    private const val SLIDE_FONT_SIZE = "SLIDE_FONT_SIZE"

    /**
     * 0xffffffff is larger than Int.MAX_VALUE, so Kotlin types it as Long; toInt() keeps the low
     * 32 bits, giving -1, which is opaque white as an ARGB int.
     */
    @JvmStatic
    var slideTextColor: Int
        get() = SpUtils.getInt(mContext, SLIDE_TEXT_COLOR, 0xffffffff.toInt())
        set(value) {
            SlideSpec.slideTextColor = value
            SpUtils.putInt(mContext, SLIDE_TEXT_COLOR, value)
        }

    private const val SLIDE_TEXT_COLOR = "SLIDE_TEXT_COLOR"

    /**
     * The only Float setting in this object; it is stored with getFloat/putFloat and defaults to
     * 0.3f.
     */
    @JvmStatic
    var slideCircleCenter: Float
        get() = SpUtils.getFloat(mContext, SLIDE_CIRCLE_CENTER, 0.3f)
        set(value) {
            SlideSpec.slideCircleCenter = value
            SpUtils.putFloat(mContext, SLIDE_CIRCLE_CENTER, value)
        }

    private const val SLIDE_CIRCLE_CENTER = "SLIDE_CIRCLE_CENTER"

    @JvmStatic
    var slideCircleRadius: Int
        get() = SpUtils.getInt(mContext, SLIDE_CIRCLE_RADIUS, 380)
        set(value) {
            SlideSpec.slideCircleRadius = value
            SpUtils.putInt(mContext, SLIDE_CIRCLE_RADIUS, value)
        }

    private const val SLIDE_CIRCLE_RADIUS = "SLIDE_CIRCLE_RADIUS"

    @JvmStatic
    var slideSwitch: Boolean
        get() = SpUtils.getBoolean(mContext, SLIDE_SWITCH, false)
        set(value) {
            SlideSpec.slideSwitch = value
            SpUtils.putBoolean(mContext, SLIDE_SWITCH, value)
        }

    private const val SLIDE_SWITCH = "SLIDE_SWITCH"

    @JvmStatic
    var imageBgMode: Int
        get() = SpUtils.getInt(mContext, BG_IMAGE_MODE, 1)
        set(value) {
            SlideSpec.imageBgMode = value
            SpUtils.putInt(mContext, BG_IMAGE_MODE, value)
        }

    private const val BG_IMAGE_MODE = "BG_IMAGE_MODE"

    /**
     * A bit field stored as a single Int. Bit 0 drives slideLikeTop, bit 1 slideLikeMiddle and bit
     * 2 slideLikeBottom. The default 0 leaves all three unset.
     */
    @JvmStatic
    var slideLike: Int
        get() = SpUtils.getInt(mContext, SLIDE_LIKE, 0)
        set(value) {
            // Infix shr and and bind tighter than !=, so each line reads as ((value shr n) and 1)
            // != 0. For value 5 (binary 101), top and bottom become true and middle false; bits
            // above bit 2 are ignored here but still stored.
            SlideSpec.slideLikeTop = value and 0x0000001 != 0
            SlideSpec.slideLikeMiddle = value shr 1 and 0x0000001 != 0
            SlideSpec.slideLikeBottom = value shr 2 and 0x0000001 != 0
            SpUtils.putInt(mContext, SLIDE_LIKE, value)
        }

    private const val SLIDE_LIKE = "SLIDE_LIKE"

    /**
     * Default "1,2". This is also the fallback for getListAppList whenever no per-tag list has
     * been saved.
     */
    @JvmStatic
    var likeAppList: String
        get() = SpUtils.getString(mContext, LIKE_APP_LIST, "1,2")
        set(value) {
            SpUtils.putString(mContext, LIKE_APP_LIST, value)
        }

    private const val LIKE_APP_LIST = "LIKE_APP_LIST"

    /**
     * The key is the prefix plus the tag, so tag "top" reads "LIKE_APP_LIST_ICONtop". Each of
     * "top", "middle" and "bottom" has its own fixed default string, and any other tag shares one
     * further default.
     */
    @JvmStatic
    fun getListAppIcon(tag: String): String =
        SpUtils.getString(mContext, LIKE_APP_LIST_ICON + tag, when (tag) {
            "top" -> "\uD83D\uDE80"
            "middle" -> "\uD83E\uDD8C"
            "bottom" -> "\uD83C\uDF84"
            else -> "\u2600"
        })

    /**
     * Re-setting the icon that is already stored still calls renameKey, passing the same value as
     * both arguments.
     */
    @JvmStatic
    fun setListAppIcon(icon: String, tag: String) {
        // The old icon must be read before the new one is written, because renameKey needs
        // the previous value. If nothing has been stored for the tag yet, the old value is that
        // tag's built-in default.
        val oldIcon = getListAppIcon(tag)
        AppSettings.renameKey(oldIcon, icon)
        SpUtils.putString(mContext, LIKE_APP_LIST_ICON + tag, icon)
    }

    private const val LIKE_APP_LIST_ICON = "LIKE_APP_LIST_ICON"

    /**
     * The key string ends in "_V2" and does not match the constant's name; changing the string
     * would leave earlier saved values unread, so the getter would return false.
     */
    @JvmStatic
    var slideAllShow: Boolean
        get() = SpUtils.getBoolean(mContext, SLIDE_ALL_ALL_SHOW, false)
        set(value) {
            SlideSpec.allShow = value
            SpUtils.putBoolean(mContext, SLIDE_ALL_ALL_SHOW, value)
        }

    private const val SLIDE_ALL_ALL_SHOW = "SLIDE_ALL_ALL_SHOW_V2"

    /**
     * The key is LIKE_APP_LIST plus the tag, so "top" reads "LIKE_APP_LISTtop". If no per-tag list
     * is stored, it falls back to the current likeAppList, whose own default is "1,2". An empty
     * tag reads the same key as likeAppList itself.
     */
    @JvmStatic
    fun getListAppList(tag: String): String =
        SpUtils.getString(mContext, LIKE_APP_LIST + tag, likeAppList)

    /**
     * Uses the same key rule as getListAppList, so passing an empty tag overwrites likeAppList.
     * Only persisted, with no SlideSpec copy.
     */
    @JvmStatic
    fun setListAppList(list: String, tag: String) {
        SpUtils.putString(mContext, LIKE_APP_LIST + tag, list)
    }

    /**
     * Defaults to 0; touchBottomMargin below follows the same pattern.
     */
    @JvmStatic
    var touchTopMargin: Int
        get() = SpUtils.getInt(mContext, TOUCH_TOP_MARGIN, 0)
        set(value) {
            SlideSpec.touchTopMargin = value
            SpUtils.putInt(mContext, TOUCH_TOP_MARGIN, value)
        }

    private const val TOUCH_TOP_MARGIN = "TOUCH_TOP_MARGIN"

    @JvmStatic
    var touchBottomMargin: Int
        get() = SpUtils.getInt(mContext, TOUCH_BOTTOM_MARGIN, 0)
        set(value) {
            SlideSpec.touchBottomMargin = value
            SpUtils.putInt(mContext, TOUCH_BOTTOM_MARGIN, value)
        }

    private const val TOUCH_BOTTOM_MARGIN = "TOUCH_BOTTOM_MARGIN"

    /**
     * Defaults to 50.
     */
    @JvmStatic
    var touchWidth: Int
        get() = SpUtils.getInt(mContext, TOUCH_WIDTH, 50)
        set(value) {
            SlideSpec.touchWidth = value
            SpUtils.putInt(mContext, TOUCH_WIDTH, value)
        }

    private const val TOUCH_WIDTH = "TOUCH_WIDTH"

    /**
     * Defaults to 25; the value is passed to SlideSpec unchanged, with no range check.
     */
    @JvmStatic
    var bgImageBlur: Int
        get() = SpUtils.getInt(mContext, BG_IMAGE_BLUR, 25)
        set(value) {
            SlideSpec.bgImageBlur = value
            SpUtils.putInt(mContext, BG_IMAGE_BLUR, value)
        }

    private const val BG_IMAGE_BLUR = "BG_IMAGE_BLUR"

    @JvmStatic
    var customBgPath: String
        get() = SpUtils.getString(mContext, CUSTOM_BG_PATH, "")
        set(value) {
            SlideSpec.customBgPath = value
            SpUtils.putString(mContext, CUSTOM_BG_PATH, value)
        }

    private const val CUSTOM_BG_PATH = "CUSTOM_BG_PATH"

    /**
     * Defaults to 0, which as an ARGB int is fully transparent black.
     */
    @JvmStatic
    var imageBgColor: Int
        get() = SpUtils.getInt(mContext, IMAGE_BG_COLOR, 0)
        set(value) {
            SlideSpec.imageBgColor = value
            SpUtils.putInt(mContext, IMAGE_BG_COLOR, value)
        }

    private const val IMAGE_BG_COLOR = "IMAGE_BG_COLOR"

    @JvmStatic
    var bgImageTransparent: Int
        get() = SpUtils.getInt(mContext, BG_IMAGE_TRANSPARENT, 0)
        set(value) {
            SlideSpec.bgImageTransparent = value
            SpUtils.putInt(mContext, BG_IMAGE_TRANSPARENT, value)
        }

    private const val BG_IMAGE_TRANSPARENT = "BG_IMAGE_TRANSPARENT"

    @JvmStatic
    var categoryRadius: Int
        get() = SpUtils.getInt(mContext, CATEGORY_RADIUS, 30)
        set(value) {
            SlideSpec.categoryRadius = value
            SpUtils.putInt(mContext, CATEGORY_RADIUS, value)
        }

    private const val CATEGORY_RADIUS = "CATEGORY_RADIUS"

    @JvmStatic
    var categoryAppRadius: Int
        get() = SpUtils.getInt(mContext, CATEGORY_APP_RADIUS, 10)
        set(value) {
            SlideSpec.categoryAppRadius = value
            SpUtils.putInt(mContext, CATEGORY_APP_RADIUS, value)
        }

    private const val CATEGORY_APP_RADIUS = "CATEGORY_APP_RADIUS"

    @JvmStatic
    var cursorHeight: Int
        get() = SpUtils.getInt(mContext, CURSOR_HEIGHT, 22)
        set(value) {
            SlideSpec.cursorHeight = value
            SpUtils.putInt(mContext, CURSOR_HEIGHT, value)
        }

    private const val CURSOR_HEIGHT = "CURSOR_HEIGHT"

    @JvmStatic
    var cursorWidth: Int
        get() = SpUtils.getInt(mContext, CURSOR_WIDTH, 152)
        set(value) {
            SlideSpec.cursorWidth = value
            SpUtils.putInt(mContext, CURSOR_WIDTH, value)
        }

    private const val CURSOR_WIDTH = "CURSOR_WIDTH"

    /**
     * 0x93F0524E exceeds Int.MAX_VALUE, so it is a Long literal; toInt() keeps the low 32 bits,
     * giving a colour with alpha 0x93.
     */
    @JvmStatic
    var cursorColor: Int
        get() = SpUtils.getInt(mContext, CURSOR_COLOR, 0x93F0524E.toInt())
        set(value) {
            SlideSpec.cursorColor = value
            SpUtils.putInt(mContext, CURSOR_COLOR, value)
        }

    private const val CURSOR_COLOR = "CURSOR_COLOR"

    @JvmStatic
    var radioApp: String
        get() = SpUtils.getString(mContext, RADIO_APP, "")
        set(value) {
            SlideSpec.radioApp = value
            SpUtils.putString(mContext, RADIO_APP, value)
        }

    private const val RADIO_APP = "RADIO_APP"

    @JvmStatic
    var wordMuti: Boolean
        get() = SpUtils.getBoolean(mContext, WORD_MUTI, false)
        set(value) {
            SlideSpec.wordMuti = value
            SpUtils.putBoolean(mContext, WORD_MUTI, value)
        }

    private const val WORD_MUTI = "WORD_MUTI"

    /**
     * Default 12; only persisted, with no SlideSpec copy.
     */
    @JvmStatic
    var slidePadding: Int
        get() = SpUtils.getInt(mContext, SLIDE_PADDING, 12)
        set(value) {
            SpUtils.putInt(mContext, SLIDE_PADDING, value)
        }

    private const val SLIDE_PADDING = "SLIDE_PADDING"

    /**
     * The key LITTLE_WINDOW is declared further down; because it is an inlined constant, that
     * placement has no effect.
     */
    @JvmStatic
    var littleWindow: Boolean
        get() = SpUtils.getBoolean(mContext, LITTLE_WINDOW, false)
        set(value) {
            SlideSpec.littleWindow = value
            SpUtils.putBoolean(mContext, LITTLE_WINDOW, value)
        }

    private const val SLIDE_CATEGORY_COLOR = "SLIDE_CATEGORY_COLOR"

    /**
     * Another Long literal converted with toInt(), since its top byte 0xC3 sets the sign bit of an
     * Int.
     */
    @JvmStatic
    var categoryTextColor: Int
        get() = SpUtils.getInt(mContext, CATEGORY_TEXT_COLOR, 0xC3272727.toInt())
        set(value) {
            SlideSpec.categoryTextColor = value
            SpUtils.putInt(mContext, CATEGORY_TEXT_COLOR, value)
        }

    private const val CATEGORY_TEXT_COLOR = "CATEGORY_TEXT_COLOR"

    /**
     * Opaque black: alpha 0xff, zero colour channels.
     */
    @JvmStatic
    var categoryAppColor: Int
        get() = SpUtils.getInt(mContext, CATEGORY_APP_COLOR, 0xff000000.toInt())
        set(value) {
            SlideSpec.categoryAppColor = value
            SpUtils.putInt(mContext, CATEGORY_APP_COLOR, value)
        }

    private const val CATEGORY_APP_COLOR = "CATEGORY_APP_COLOR"

    @JvmStatic
    var touchNotice: Boolean
        get() = SpUtils.getBoolean(mContext, TOUCH_NOTICE, false)
        set(value) {
            SlideSpec.touchNotice = value
            SpUtils.putBoolean(mContext, TOUCH_NOTICE, value)
        }

    private const val TOUCH_NOTICE = "TOUCH_NOTICE"

    /**
     * Only persisted; the format of the string is neither checked nor parsed here.
     */
    @JvmStatic
    var customInfoList: String
        get() = SpUtils.getString(mContext, CUSTOM_INFO_LIST, "")
        set(value) {
            SpUtils.putString(mContext, CUSTOM_INFO_LIST, value)
        }

    private const val CUSTOM_INFO_LIST = "CUSTOM_INFO_LIST"

    @JvmStatic
    var vibrateMode: Int
        get() = SpUtils.getInt(mContext, VIBRATE_MODE, 1)
        set(value) {
            SlideSpec.vibrateMode = value
            SpUtils.putInt(mContext, VIBRATE_MODE, value)
        }

    private const val VIBRATE_MODE = "VIBRATE_MODE"

    @JvmStatic
    var bothSlide: Boolean
        get() = SpUtils.getBoolean(mContext, BOTH_SLIDE, false)
        set(value) {
            SlideSpec.bothSlide = value
            SpUtils.putBoolean(mContext, BOTH_SLIDE, value)
        }

    private const val BOTH_SLIDE = "BOTH_SLIDE"

    private const val APP_NUM_ = "APP_NUM_"

    /**
     * One counter per package, keyed as "APP_NUM_" plus the package name, defaulting to 0. The
     * result type is inferred from SpUtils.getInt because of the expression body.
     */
    @JvmStatic
    fun getAppNumber(pkg: String) = SpUtils.getInt(mContext, APP_NUM_ + pkg, 0)
    /**
     * Writes the counter with the same key rule as getAppNumber; the return type is whatever
     * SpUtils.putInt returns.
     */
    @JvmStatic
    fun setAppNumber(pkg: String, num: Int) = SpUtils.putInt(mContext, APP_NUM_ + pkg, num)

    private const val CONTAINER_BG_COLOR = "CONTAINER_BG_COLOR"
    /**
     * 0x58ffffff has top byte 0x58, below 0x80, so it fits in an Int without conversion. Only
     * persisted, with no SlideSpec copy.
     */
    @JvmStatic
    var containerBgColor: Int
        get() = SpUtils.getInt(mContext, CONTAINER_BG_COLOR, 0x58ffffff)
        set(value) {
            SpUtils.putInt(mContext, CONTAINER_BG_COLOR, value)
        }
    private const val CONTAINER_TEXT_COLOR = "CONTAINER_TEXT_COLOR"
    @JvmStatic
    var containerTextColor: Int
        get() = SpUtils.getInt(mContext, CONTAINER_TEXT_COLOR, 0xC3272727.toInt())
        set(value) {
            SlideSpec.containerTextColor = value
            SpUtils.putInt(mContext, CONTAINER_TEXT_COLOR, value)
        }

    private const val CONTAINER_APP_TITLE_COLOR = "CONTAINER_APP_TITLE_COLOR"
    /**
     * The default matches containerCategoryColor's default, 0x34ffffff, but the two settings use
     * separate keys.
     */
    @JvmStatic
    var containerAppTitleColor: Int
        get() = SpUtils.getInt(mContext, CONTAINER_APP_TITLE_COLOR, 0x34ffffff)
        set(value) {
            SlideSpec.containerAppTitleColor = value
            SpUtils.putInt(mContext, CONTAINER_APP_TITLE_COLOR, value)
        }
    private const val CONTAINER_RADIUS = "CONTAINER_RADIUS"
    @JvmStatic
    var containerRadius: Int
        get() = SpUtils.getInt(mContext, CONTAINER_RADIUS, 10)
        set(value) {
            SlideSpec.containerRadius = value
            SpUtils.putInt(mContext, CONTAINER_RADIUS, value)
        }

    private const val CONTAINER_LEFT_MARGIN = "CONTAINER_LEFT_MARGIN"
    /**
     * Defaults to 185, while containerRightMargin defaults to 10; each setting is stored under its
     * own key.
     */
    @JvmStatic
    var containerLeftMargin: Int
        get() = SpUtils.getInt(mContext, CONTAINER_LEFT_MARGIN, 185)
        set(value) {
            SlideSpec.containerLeftMargin = value
            SpUtils.putInt(mContext, CONTAINER_LEFT_MARGIN, value)
        }
    private const val CONTAINER_RIGHT_MARGIN = "CONTAINER_RIGHT_MARGIN"
    @JvmStatic
    var containerRightMargin: Int
        get() = SpUtils.getInt(mContext, CONTAINER_RIGHT_MARGIN, 10)
        set(value) {
            SlideSpec.containerRightMargin = value
            SpUtils.putInt(mContext, CONTAINER_RIGHT_MARGIN, value)
        }

    private const val CONTAINER_SHOW_NAME = "CONTAINER_SHOW_NAME"
    /**
     * Defaults to true; only persisted, with no SlideSpec copy.
     */
    @JvmStatic
    var showContainerName: Boolean
        get() = SpUtils.getBoolean(mContext, CONTAINER_SHOW_NAME, true)
        set(value) {
            SpUtils.putBoolean(mContext, CONTAINER_SHOW_NAME, value)
        }


    private const val OPEN_APP_TIME = "OPEN_APP_TIME"
    /**
     * Defaults to 0; only persisted, with no SlideSpec copy.
     */
    @JvmStatic
    var openAppTime: Int
        get() = SpUtils.getInt(mContext, OPEN_APP_TIME, 0)
        set(value) {
            SpUtils.putInt(mContext, OPEN_APP_TIME, value)
        }

    private const val CONTAINER_PAUSE = "CONTAINER_PAUSE"
    @JvmStatic
    var containerPause: Boolean
        get() = SpUtils.getBoolean(mContext, CONTAINER_PAUSE, false)
        set(value) {
            SlideSpec.containerPause = value
            SpUtils.putBoolean(mContext, CONTAINER_PAUSE, value)
        }

    private const val CONTAINER_PAUSE_TIME = "CONTAINER_PAUSE_TIME"
    /**
     * Defaults to 1500; the unit depends on how SlideSpec.containerPauseTime is used.
     */
    @JvmStatic
    var containerPauseTime: Int
        get() = SpUtils.getInt(mContext, CONTAINER_PAUSE_TIME, 1500)
        set(value) {
            SlideSpec.containerPauseTime = value
            SpUtils.putInt(mContext, CONTAINER_PAUSE_TIME, value)
        }

    /**
     * Stored under the SLIDE_CATEGORY_COLOR key declared further up, not under a CONTAINER_ key,
     * so that key string must stay the same to keep reading saved values.
     */
    @JvmStatic
    var containerCategoryColor: Int
        get() = SpUtils.getInt(mContext, SLIDE_CATEGORY_COLOR, 0x34ffffff)
        set(value) {
            SlideSpec.containerCategoryColor = value
            SpUtils.putInt(mContext, SLIDE_CATEGORY_COLOR, value)
        }

    private const val HAVE_CLICK_STRATEGY = "HAVE_CLICK_STRATEGY"

    @JvmStatic
    var haveClickStrategy: Boolean
        get() = SpUtils.getBoolean(mContext, HAVE_CLICK_STRATEGY, false)
        set(value) {
            SpUtils.putBoolean(mContext, HAVE_CLICK_STRATEGY, value)
        }

    private const val HAVE_AGREE = "HAVE_AGREE"
    @JvmStatic
    var haveAgree: Boolean
        get() = SpUtils.getBoolean(mContext, HAVE_AGREE, false)
        set(value) {
            SpUtils.putBoolean(mContext, HAVE_AGREE, value)
        }
    /**
     * The setter is written as an expression body; it is the same single storage write that the
     * block-bodied setters perform.
     */
    @JvmStatic
    var blockList: String
        get() = SpUtils.getString(mContext, BLOCK_APP_LIST, "")
        set(value) = SpUtils.putString(mContext, BLOCK_APP_LIST, value)

    private const val SLIDE_IS_BIG = "SLIDE_IS_BIG"

    /**
     * Defaults to true; only persisted, with no SlideSpec copy.
     */
    @JvmStatic
    var isBig: Boolean
        get() = SpUtils.getBoolean(mContext, SLIDE_IS_BIG, true)
        set(value) {
            SpUtils.putBoolean(mContext, SLIDE_IS_BIG, value)
        }

    private const val AUTOSLIDEOPEN = "AUTOSLIDEOPEN"
    private const val HAVE_SET_GAP = "HAVE_SET_GAP"

    var currentBlur: Boolean
        get() = SpUtils.getBoolean(mContext, CURRENT_BLUR, true)
        set(value) {
            SlideSpec.currentBlur = value
            SpUtils.putBoolean(mContext, CURRENT_BLUR, value)
        }

    private const val HORIZONTAL_LEFT = "HORIZONTAL_LEFT"
    private const val HORIZONTAL_RIGHT = "HORIZONTAL_RIGHT"

    /**
     * Both horizontalLeft and horizontalRight default to true and are stored under separate keys.
     */
    var horizontalLeft: Boolean
        get() = SpUtils.getBoolean(mContext, HORIZONTAL_LEFT, true)
        set(value) {
            SlideSpec.horizontalLeft = value
            SpUtils.putBoolean(mContext, HORIZONTAL_LEFT, value)
        }

    var horizontalRight: Boolean
        get() = SpUtils.getBoolean(mContext, HORIZONTAL_RIGHT, true)
        set(value) {
            SlideSpec.horizontalRight = value
            SpUtils.putBoolean(mContext, HORIZONTAL_RIGHT, value)
        }

    private const val HORIZONTAL_SWITCH = "HORIZONTAL_SWITCH"

    var horizontalSwitch: Boolean
        get() = SpUtils.getBoolean(mContext, HORIZONTAL_SWITCH, false)
        set(value) {
            SlideSpec.horizontalSwitch = value
            SpUtils.putBoolean(mContext, HORIZONTAL_SWITCH, value)
        }

    private const val HORIZONTAL_LITTLE_WINDOW = "HORIZONTAL_LITTLE_WINDOW"
    var horizontalLittleWindow: Boolean
        get() = SpUtils.getBoolean(mContext, HORIZONTAL_LITTLE_WINDOW, false)
        set(value) {
            SlideSpec.horizontalLittleWindow = value
            SpUtils.putBoolean(mContext, HORIZONTAL_LITTLE_WINDOW, value)
        }

    private const val HORIZONTAL_NOTICE = "HORIZONTAL_NOTICE"
    var horizontalNotice: Boolean
        get() = SpUtils.getBoolean(mContext, HORIZONTAL_NOTICE, false)
        set(value) {
            SlideSpec.horizontalNotice = value
            SpUtils.putBoolean(mContext, HORIZONTAL_NOTICE, value)
        }

    private const val EDGE_SWITCH = "EDGE_SWITCH"
    var edgeSwitch: Boolean
        get() = SpUtils.getBoolean(mContext, EDGE_SWITCH, false)
        set(value) {
            SlideSpec.edgeSwitch = value
            SpUtils.putBoolean(mContext, EDGE_SWITCH, value)
        }

    private const val SCREEN_SWITCH = "SCREEN_SWITCH"
    var screenSwitch: Boolean
        get() = SpUtils.getBoolean(mContext, SCREEN_SWITCH, false)
        set(value) {
            SlideSpec.screenSwitch = value
            SpUtils.putBoolean(mContext, SCREEN_SWITCH, value)
        }

    private const val BG_ANIM_DURATION = "BG_ANIM_DURATION"

    /**
     * Defaults to 288; the setter copies it to SlideSpec before persisting, like the other
     * mirrored settings.
     */
    @JvmStatic
    var bgAnimDuration: Int
        get() = SpUtils.getInt(mContext, BG_ANIM_DURATION, 288)
        set(value) {
            SlideSpec.bgAnimDuration = value
            SpUtils.putInt(mContext, BG_ANIM_DURATION, value)
        }

    private const val LITTLE_WINDOW = "LITTLE_WINDOW"

    // 小窗自动
    private const val LITTLE_WINDOW_AUTO = "LITTLE_WINDOW_AUTO"
    @JvmStatic
    var littleWindowAuto: Boolean
        get() = SpUtils.getBoolean(mContext, LITTLE_WINDOW_AUTO, false)
        set(value) {
            SlideSpec.littleWindowAuto = value
            SpUtils.putBoolean(mContext, LITTLE_WINDOW_AUTO, value)
        }

    // 小窗默认
    private const val LITTLE_WINDOW_DEFAULT = "LITTLE_WINDOW_DEFAULT"
    @JvmStatic
    var littleWindowDefault: Boolean
        get() = SpUtils.getBoolean(mContext, LITTLE_WINDOW_DEFAULT, false)
        set(value) {
            SlideSpec.littleWindowDefault = value
            SpUtils.putBoolean(mContext, LITTLE_WINDOW_DEFAULT, value)
        }

    private const val LITTLE_WINDOW_MULTI = "LITTLE_WINDOW_MULTI"
    @JvmStatic
    var littleWindowMulti: Boolean
        get() = SpUtils.getBoolean(mContext, LITTLE_WINDOW_MULTI, false)
        set(value) {
            SlideSpec.littleWindowMulti = value
            SpUtils.putBoolean(mContext, LITTLE_WINDOW_MULTI, value)
        }
    private const val LITTLE_WINDOW_LOCATION = "LITTLE_WINDOW_LOCATION"
    /**
     * Stored as one comma-separated string, default "0,120,300,1000"; nothing here splits it or
     * checks that it holds four numbers, so callers that read it must handle any format.
     */
    @JvmStatic
    var littleWindowLocation: String
        get() = SpUtils.getString(mContext, LITTLE_WINDOW_LOCATION, "0,120,300,1000")
        set(value) {
            SlideSpec.littleWindowLocation = value
            SpUtils.putString(mContext, LITTLE_WINDOW_LOCATION, value)
        }
    private const val LITTLE_WINDOW_LONG_CLICK = "LITTLE_WINDOW_LONG_CLICK"
    /**
     * Defaults to 1500 and is mirrored into SlideSpec before being persisted.
     */
    @JvmStatic
    var littleWindowLongClick: Int
        get() = SpUtils.getInt(mContext, LITTLE_WINDOW_LONG_CLICK, 1500)
        set(value) {
            SlideSpec.littleWindowLongClick = value
            SpUtils.putInt(mContext, LITTLE_WINDOW_LONG_CLICK, value)
        }

}
