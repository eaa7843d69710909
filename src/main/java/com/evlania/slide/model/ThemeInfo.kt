/*
 * Plain mutable holder for the slide theme: colors, radii, font sizes, margins, feature switches,
 * small-window options, background image settings and timing. Every field has a default, and no
 * value is checked. Colors are ARGB ints, so the many color fields that default to 0 are fully
 * transparent. slideBgColor defaults to black at alpha 0x33, and containerBgColor to black at
 * alpha 0xAA; that literal needs toInt because it is out of Int range. @Keep stops code shrinking
 * from removing or renaming the class.
 */
package com.evlania.slide.model

import androidx.annotation.Keep

/**
 * 类描述：主题配置
 */
@Keep
class ThemeInfo {
    var mBigWord = false

    /**
     * 显示外框，分类名
     */
    var showContainerWord = false

    /**
     * 外框颜色和数字颜色
     */
    var containerTextColor = 0

    /**
     * 上下滑的文字颜色
     */
    var slideTextColor = 0

    /**
     * 滑动轨迹的背景色
     */
    var slideBgColor = 0x33000000

    /**
     * 光标颜色
     */
    var cursorColor = 0

    /**
     * 滑动轨迹的背景圆角
     */
    var slideRadius = 0

    /**
     * 滑动轨迹文字大小
     */
    var slideFontSize = 16

    /**
     * 使文字的随即点击区域更小，防止误滑，单位dp
     */
    var slideMarginScreen = 0

    /**
     * 滑动轨迹线的粗细
     */
    var cursorHeight: Int = 0

    /**
     * 上下滑滑动过程中滑动块的背景颜色
     */
    var containerCategoryColor = 0

    /**
     * 上下滑滑动过程中滑动块的背景圆角
     */
    var categoryRadius = 0

    /**
     * 上下滑滑动过程中滑动块的文字颜色
     */
    var categoryTextColor = 0

    /**
     * 上下滑滑动过程中滑动块的背景颜色
     */
    var categoryAppColor = 0

    /**
     * 上下滑滑动过程中滑动块的背景颜色
     */
    var containerBgColor = 0xAA000000.toInt()

    /**
     * 上下滑滑动过程中应用标题的颜色
     */
    var containerAppTitleColor = 0

    /**
     * 上下滑滑动过程中滑动块的圆角度数
     */
    var containerRadius = 0

    /**
     * 上下滑滑动过程中滑动块的圆角度数
     */
    var categoryAppRadius = 0

    /**
     * 距离容器的左外边距
     */
    var containerLeftMargin = 0

    /**
     * 距离容器的右外边距
     */
    var containerRightMargin = 0

    /**
     * 距离底部的边距
     */
    var slideBottomMargin = 80

    /**
     * 一项文字的高度
     */
    var ITEM_HEIGHT = 20

    var wordMuti = true

    /**
     * 是否存在上下滑
     */
    var leftSlideOpen = true

    /**
     * 是否存在上下滑
     */
    var rightSlideOpen = true

    /**
     * 是否多指同时操作
     */
    var bothSlide: Boolean = true

    /**
     * A fraction of the height, where 0 is the top and 1 is the bottom. The default 0.3 places the
     * icon 30% of the way down.
     */
    var slideCircleCenter: Float = 0.3F//图标居中位置 0：顶部 1：底部
    /**
     * A radius, so the default 16 gives an icon 32 units across.
     */
    var slideCircleRadius: Int = 16//图标大小

    /**
     * 是否显示触摸提示
     */
    var touchNotice = false

    var touchTopMargin = 0
    var touchBottomMargin = 0
    var touchWidth = 0

    /**
     * 是否显示小窗
     */
    var littleWindow = false

    /**
     * 默认显示工具栏
     */
    var littleWindowDefault: Boolean = false

    /**
     * 多指同一个手指只能操作自己
     */
    var littleWindowMulti: Boolean = false

    /**
     * 操作工具
     */
    var littleWindowLongClick: Int = 0

    /**
     * 小窗位置
     */
    var littleWindowLocation: String = ""

    /**
     * 图标背景颜色
     */
    var imageBgColor: Int = 0

    /**
     * 图标背景模式
     * 0无背景 1圆形 2正切圆形
     */
    var imageBgMode: Int = 1

    /**
     * 震动模式
     */
    var vibrateMode: Int = 1

    /**
     * 背景图片的透明度
     */
    var bgImageTransparent = 0
    var bgImageBlur = 0
    var customBgPath = ""

    /**
     * 背景图片的动画时长 单位s
     */
    var bgAnimDuration: Int = 0

    /**
     * 是否全部应用，屏蔽分类
     */
    var allShow: Boolean = false

    /**
     * 对应的是焦点灵敏
     */
    var sensitiveValue: Int = 100

    /**
     * 上次显示安装窗口的日期
     */
    var lastShowInstall: Long = 0

}
