/*
 * Holds the slide feature's live settings as mutable fields of one global object and moves them
 * between AppConfig and ThemeInfo. initConfig copies stored AppConfig values into these fields,
 * converting a few on the way. generateThemeInfo copies these fields into a ThemeInfo by
 * reflection, matching identical field names. setTheme pushes a ThemeInfo into AppConfig, partly
 * directly and partly through name-matched methods. generateThemeInfo captures whatever the fields
 * hold when called, so it mirrors AppConfig only after initConfig has run.
 */
package com.evlania.slide.util

import androidx.annotation.Keep

import com.evlania.slide.app.AppConfig
import com.evlania.slide.model.ThemeInfo

import unnamed.VibrateHelper

@Keep
object SlideSpec {
    var slideSwitch = false
    var cursorWidth = 0
    var cursorHeight = 0
    var radioApp = ""
    var slideCircleRadius = 16
    var slideCircleCenter = 0.3F
    var slideFontSize = 16
    var slideRadius = 0
    var containerPauseTime = 0
    var containerRadius = 0
    var categoryRadius = 0
    var categoryAppRadius = 0

    var containerCategoryColor = 0
    var containerTextColor = 0
    var containerAppTitleColor = 0
    var categoryTextColor = 0
    var categoryAppColor = 0
    var slideTextColor = 0

    var containerRightMargin = 0
    var containerLeftMargin = 0
    var allShow = false
    var mBigWord = false
    /**
     * Kept inverted relative to AppConfig.slideSensitiveValue (see initConfig), so this default of
     * 100 corresponds to a stored value of 0.
     */
    var sensitiveValue = 100
    var showContainerWord = false
    var ITEM_HEIGHT = 20
    var slideBottomMargin = 80
    /**
     * ARGB with alpha 0x33 over black; this literal fits in Int.
     */
    var slideBgColor = 0x33000000
    /**
     * 0xAA000000 is 2852126720, above Int.MAX_VALUE, so Kotlin reads it as a Long; toInt keeps the
     * same 32 bits as a negative Int.
     */
    var containerBgColor = 0xAA000000.toInt()
    /**
     * These three flags are decoded from one slideLike bitmask in initConfig.
     */
    var slideLikeTop = false
    var slideLikeMiddle = false
    var slideLikeBottom = false
    var littleWindow = false
    var vibrateMode = 1
    var haveVibMethod = true
    var littleWindowDefault = false
    var littleWindowLocation = ""

    var imageBgColor = 0
    var imageBgMode = 1
    var customBgPath = ""
    var bgImageBlur = 0
    var bgImageTransparent = 0
    var bgAnimDuration = 0


    var littleWindowMulti = false
    var littleWindowLongClick = 0
    var adviceInstall = false
    var slideMarginScreen = 0
    var adviceConnect = false
    var leftSlideOpen = true
    var rightSlideOpen = true
    var wordMuti = true
    var containerPause = false
    var cursorColor = 0
    var bothSlide = true
    var littleWindowAuto = false

    var currentBlur = true
    var horizontalSwitch = true
    var horizontalLeft = true
    var horizontalRight = true
    var horizontalLittleWindow = false
    var horizontalNotice = false
    var edgeSwitch = false
    var screenSwitch = false

    // 敏感按钮参数
    var touchBottomMargin = 0
    var touchTopMargin = 0
    var touchWidth = 0

    var slidePadding = 12
    var haveInit = false  //判断是否初始化

    var slideContainerWidth = 500
    var touchNotice = false
    var showPathTool = false

    /**
     * 生成序列化模板
     */
    fun generateThemeInfo(): ThemeInfo? {
        val thisTheme = ThemeInfo()
        try {
            val declaredFields = ThemeInfo::class.java.declaredFields
            for (field in declaredFields) {
                try {
                    // Kotlin stores an object's properties as private static fields of its class,
                    // so each ThemeInfo field is looked up under the same name and read with a
                    // null receiver; a name with no match throws, is printed, and that field keeps
                    // its ThemeInfo default.
                    val specField = SlideSpec::class.java.getDeclaredField(field.name)
                    // Both fields are private backing fields, so access is opened on each side
                    // before reading and writing.
                    specField.isAccessible = true
                    field.isAccessible = true
                    field.set(thisTheme, specField[null])
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            return thisTheme
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 初始化配置项
     */
    fun initConfig() {
        // Set before any copy, so it is already true even if a later AppConfig read throws.
        haveInit = true
        slideSwitch = AppConfig.slideSwitch
        cursorWidth = AppConfig.cursorWidth
        radioApp = AppConfig.radioApp
        slideCircleRadius = AppConfig.slideCircleRadius
        slideCircleCenter = AppConfig.slideCircleCenter
        slideFontSize = AppConfig.slideFontSize
        containerRightMargin = AppConfig.containerRightMargin
        containerLeftMargin = AppConfig.containerLeftMargin
        containerPauseTime = AppConfig.containerPauseTime
        allShow = AppConfig.slideAllShow
        mBigWord = AppConfig.isBig
        // Inverted: an AppConfig value of 30 gives 70 here; setTheme applies the reverse
        // subtraction.
        sensitiveValue = 100 - AppConfig.slideSensitiveValue
        showContainerWord = AppConfig.showContainerName
        ITEM_HEIGHT = AppConfig.slideItemHeight
        slideBottomMargin = AppConfig.slideBottomMargin
        slideBgColor = AppConfig.slideBgColor
        containerBgColor = AppConfig.containerBgColor
        // slideLike is a bitmask with 1 for top, 2 for middle and 4 for bottom; for example 5 sets
        // top and bottom and leaves middle false.
        slideLikeTop = AppConfig.slideLike and 1 != 0
        slideLikeMiddle = AppConfig.slideLike and 2 != 0
        slideLikeBottom = AppConfig.slideLike and 4 != 0
        littleWindow = AppConfig.littleWindow
        vibrateMode = AppConfig.vibrateMode
        // Taken from VibrateHelper rather than AppConfig, so it holds what hasVibrateMethod
        // reports at each initConfig call.
        haveVibMethod = VibrateHelper.hasVibrateMethod()
        littleWindowDefault = AppConfig.littleWindowDefault
        littleWindowLocation = AppConfig.littleWindowLocation
        containerCategoryColor = AppConfig.containerCategoryColor
        containerAppTitleColor = AppConfig.containerAppTitleColor
        imageBgMode = AppConfig.imageBgMode
        customBgPath = AppConfig.customBgPath
        bgImageBlur = AppConfig.bgImageBlur
        bgImageTransparent = AppConfig.bgImageTransparent
        bgAnimDuration = AppConfig.bgAnimDuration
        imageBgColor = AppConfig.imageBgColor
        slideTextColor = AppConfig.slideTextColor
        containerTextColor = AppConfig.containerTextColor
        categoryTextColor = AppConfig.categoryTextColor
        categoryAppColor = AppConfig.categoryAppColor
        slideRadius = AppConfig.slideRadius
        containerRadius = AppConfig.containerRadius
        categoryRadius = AppConfig.categoryRadius
        categoryAppRadius = AppConfig.categoryAppRadius
        littleWindowMulti = AppConfig.littleWindowMulti
        littleWindowLongClick = AppConfig.littleWindowLongClick
        adviceInstall = AppConfig.adviceInstall
        littleWindowAuto = AppConfig.littleWindowAuto
        touchBottomMargin = AppConfig.touchBottomMargin
        touchTopMargin = AppConfig.touchTopMargin
        touchWidth = AppConfig.touchWidth
        touchNotice = AppConfig.touchNotice
        leftSlideOpen = AppConfig.leftSlideOpen
        rightSlideOpen = AppConfig.rightSlideOpen
        wordMuti = AppConfig.wordMuti
        containerPause = AppConfig.containerPause
        slideMarginScreen = AppConfig.slideMarginScreen
        cursorColor = AppConfig.cursorColor
        cursorHeight = AppConfig.cursorHeight
        bothSlide = AppConfig.bothSlide
        adviceConnect = AppConfig.adviceConnect

        currentBlur = AppConfig.currentBlur
        horizontalSwitch = AppConfig.horizontalSwitch
        horizontalLeft = AppConfig.horizontalLeft
        horizontalRight = AppConfig.horizontalRight
        horizontalLittleWindow = AppConfig.horizontalLittleWindow
        horizontalNotice = AppConfig.horizontalNotice
        edgeSwitch = AppConfig.edgeSwitch
        screenSwitch = AppConfig.screenSwitch
    }

    /**
     * 设置为当前主题
     */
    fun setTheme(themeInfo: ThemeInfo): Boolean {
        // Writes only to AppConfig; within this object, only initConfig copies those values back
        // into the fields.
        return try {
            // These five are assigned directly because their AppConfig names (slideAllShow, isBig,
            // slideSensitiveValue, showContainerName, slideItemHeight) differ from the ThemeInfo
            // names, which the name matching below cannot link.
            AppConfig.slideAllShow = themeInfo.allShow
            AppConfig.isBig = themeInfo.mBigWord
            // Undoes initConfig's inversion: a theme value of 70 stores 30.
            AppConfig.slideSensitiveValue = 100 - themeInfo.sensitiveValue
            AppConfig.showContainerName = themeInfo.showContainerWord
            AppConfig.slideItemHeight = themeInfo.ITEM_HEIGHT

            val declaredFields = ThemeInfo::class.java.declaredFields
            for (field in declaredFields) {
                field.isAccessible = true
                val name = field.name
                try {
                    val methods = AppConfig::class.java.methods
                    for (method in methods) {
                        // Matches a method named like the field, or set plus the field name,
                        // ignoring case, so field allShow matches setAllShow; invoke gets a null
                        // receiver, so it treats the method as static.
                        if (method.name.equals(name, true) || method.name.equals("set$name", true)) {
                            method.invoke(
                                null,
                                field[themeInfo]
                            )
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // An exception ends matching for this field only; the remaining fields are
                    // still processed and the method still returns true.
                    e.printStackTrace()
                }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // Reached only when a direct assignment or reading the ThemeInfo field list throws.
            false
        }
    }


}
