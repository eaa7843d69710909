/*
 * A FrameLayout that gives press feedback: on touch down it animates its own scale to pressedScale
 * and its rounded background toward a darker copy of containerColor, and on release or cancel it
 * animates both back. The background is a RoundRectDrawable built in init from the XML color and
 * radius attributes. The color animation and setContainerColor write into that drawable through a
 * cast, so they rely on init having installed it, which happens only when attributes are supplied.
 * A click is performed only when the finger lifts inside the view's bounds.
 */
package com.evlania.scale_module

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.roundToInt

class CommonScaleContainer @JvmOverloads constructor(
            context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
        ) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Reused for every press: startColorAnimation resets its values, evaluator and listener each
     * time, and reverse() plays it back toward containerColor.
     */
    private val colorAnimator = ValueAnimator.ofInt()

    /**
     * 缩小的比例, 默认缩小2%
     */
    private var pressedScale = 0.98f
    /**
     * Shared by the scale and color animations in both directions, so press and release stay in
     * step.
     */
    private var animDuration = 120L

    /**
     * 容器bg色值
     */
    private var containerColor = 0

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonScaleContainer)
            val containerBgColor = typedArray.getColor(
                R.styleable.CommonScaleContainer_container_bg, Color.WHITE
            )
            val containerRadius = typedArray.getDimension(
                R.styleable.CommonScaleContainer_container_radius, 0F
            )
            background = RoundRectDrawable(
                ColorStateList.valueOf(containerBgColor), containerRadius
            )
            (background as RoundRectDrawable).setRadius(containerRadius)
            // Also records the base color for dimming; the drawable already has this color, so the
            // posted setColor only repeats it.
            setContainerColor(containerBgColor)
            typedArray.recycle()
        }
        // Clips drawing to the view's outline, so children follow the background's shape.
        clipToOutline = true
    }

    /**
     * view 区域的容差范围
     */
    private fun containsPoint(x: Float, y: Float) =
        x <= width && x >= 0 && y >= 0 && y <= height

    /**
     * 颜色变暗
     */
    private fun dimChannel(oldValue: Int): Int {
        // Scales one 0–255 channel, e.g. 200 becomes 192 and 255 becomes 245 (244.8 rounded);
        // alpha is passed through too, so the dim color is also slightly more transparent.
        val alpha = 0.96f
        return (oldValue * alpha).roundToInt()
    }

    /**
     * drawable 恢复
     */
    private fun restoreScale() {
        // Used when the press ends without a click; it reverses the color as well as the scale.
        animate().scaleX(1f).scaleY(1f).setDuration(animDuration).start()
        reverseAnimation()
    }

    /**
     * 松手响应点击
     */
    private fun releaseAndClick() {
        animate().scaleX(1f).scaleY(1f).setDuration(animDuration).start()
        reverseAnimation()
        // The click fires while the restore animations are still running, not after they finish.
        performClick()
    }

    /**
     * 变暗动画恢复原始颜色
     */
    private fun reverseAnimation() {
        // Plays from the animator's current point back to its start value, so a quick tap reverses
        // only the part it reached.
        colorAnimator.reverse()
    }

    /**
     * 开始变暗动画
     */
    private fun startColorAnimation() {
        // Each ARGB channel is dimmed separately, e.g. opaque white becomes 245 in every channel.
        val alpha = dimChannel(Color.alpha(containerColor))
        val red = dimChannel(Color.red(containerColor))
        val green = dimChannel(Color.green(containerColor))
        val blue = dimChannel(Color.blue(containerColor))
        val dimColor = Color.argb(alpha, red, green, blue)
        colorAnimator.setIntValues(containerColor, dimColor)
        colorAnimator.duration = animDuration
        // ArgbEvaluator interpolates per channel; plain int interpolation would blend the packed
        // color value and produce wrong hues.
        colorAnimator.setEvaluator(ArgbEvaluator())
        // One listener at a time: each press would otherwise add another.
        colorAnimator.removeAllUpdateListeners()
        colorAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
            (background as RoundRectDrawable).setColor(ColorStateList.valueOf(it.animatedValue as Int))
        })
        colorAnimator.start()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true on ACTION_DOWN makes this view receive the rest of the gesture.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                animate()
                    .scaleX(pressedScale)
                    .scaleY(pressedScale)
                    .setDuration(animDuration)
                    .start()
                startColorAnimation()
                return true
            }
            MotionEvent.ACTION_UP -> {
                // The hit test uses view-local coordinates, with edges inclusive, so lifting
                // outside the bounds cancels the click but still restores the view.
                if (containsPoint(event.x, event.y)) {
                    releaseAndClick()
                } else {
                    restoreScale()
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                restoreScale()
                // Cancel restores the view but reports the event as unhandled.
                return false
            }
        }
        // Other actions, such as moves, are consumed without any effect.
        return true
    }

    /**
     * 容器色值
     */
    fun setContainerColor(color: Int) {
        containerColor = color
        // post defers the drawable update to the view's message queue, so it runs after the
        // current call returns.
        post {
            (background as RoundRectDrawable).setColor(ColorStateList.valueOf(color))
        }
    }
}
