/*
 * Lets the ScrollView's single child be dragged past the top or bottom edge, then springs it back
 * on release. captureContent, posted from init, records the child and its resting top and bottom.
 * During ACTION_MOVE the gesture enters a pull state at the top or a push state at the bottom, and
 * offsetContent moves the child by relayouting it with a damped offset. On release,
 * springBackAnimator moves the child's top back to contentTop with overshoot, and both its end
 * listener and a delayed Runnable clear the gesture state. Touches are swallowed while the
 * spring-back runs.
 */
package com.evlania.slide.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ScrollView
import kotlin.math.roundToInt

/**
 * 带回弹效果的ScrollView
 */
class HzOverScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {
    /**
     * Holds child 0 only; it is null until the posted captureContent runs, and while it is null
     * every touch goes to the ScrollView.
     */
    private var contentView: View? = null

    // 定义状态
    private var touchState = 0
    private val stateNormal = 0
    private val statePull = 1
    private val statePush = 2

    // 保存y坐标
    private var gestureStartY = -1f
    /**
     * Finger travel since the pull or push began; positive values mean downward.
     */
    private var pullDistance = 0f

    // 手指刚按到屏幕的y坐标
    private var downY = -1f

    // 记录view原始的top和bottom，用于恢复
    private var contentTop = 0
    /**
     * Resting bounds the spring-back returns to; they are re-read from the child whenever a pull
     * or push begins.
     */
    private var contentBottom = 0

    // 回弹动画
    private val springBackAnimator = ValueAnimator.ofInt(0, 0)
    /**
     * Runs after the spring-back time, so the state clears even when no animation was started.
     */
    private val delayedReset = Runnable { this.resetAfterDelay() }

    init {
        initSpringBack()
        // Posted so it runs after the layout's child is attached.
        post { this.captureContent() }
    }

    private fun captureContent() {
        contentView = getChildAt(0)
        contentView?.let {
            contentTop = it.top
            contentBottom = it.bottom
        }
    }

    private fun resetAfterSpringBack() {
        resetGesture()
    }

    private fun offsetContent(contentView: View, offsetY: Int) {
        // Damps the drag, so 29 px of finger travel moves the content 10 px.
        val elasticOffset = (offsetY / 2.9f).roundToInt()
        contentView.layout(
            contentView.left,
            contentTop + elasticOffset,
            contentView.right,
            contentBottom + elasticOffset
        )
    }

    private fun initSpringBack() {
        springBackAnimator.interpolator = OvershootInterpolator()
        // The reset posted on ACTION_UP waits as long.
        springBackAnimator.duration = 377

        springBackAnimator.addUpdateListener { animation: ValueAnimator ->
            val targetTop = animation.animatedValue as Int
            contentView?.let { view ->
                val offset: Int = targetTop - contentTop
                view.layout(
                    view.left,
                    contentTop + offset,
                    view.right,
                    contentBottom + offset
                )
            }
        }

        springBackAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                resetAfterSpringBack()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    private fun resetAfterDelay() {
        resetGesture()
    }

    private fun isAtBottom(): Boolean {
        val view = contentView
        // The bottom counts as reached only when the child's height equals the scroll position
        // plus the view height exactly.
        return view != null && view.measuredHeight == scrollY + height
    }

    private fun resetGesture() {
        touchState = stateNormal
        gestureStartY = -1f
        pullDistance = 0f
        downY = -1f
    }

    private fun startSpringBack() {
        val view = contentView ?: return
        if (touchState == statePull || touchState == statePush) {
            // Animates from wherever the child sits now back to its resting top; in the normal
            // state nothing runs.
            springBackAnimator.setIntValues(view.top, contentTop)
            springBackAnimator.start()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // A new gesture keeps the last one's pending reset from clearing its state mid-drag.
        if (ev.action == MotionEvent.ACTION_DOWN) removeCallbacks(delayedReset)
        // Ignores input until the content is back in place, so a new drag cannot fight the
        // animation.
        if (springBackAnimator.isRunning) return true
        val view = contentView ?: return super.onTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                if (downY < 0) downY = ev.y
                // 检查顶部
                if (this.scrollY == 0 || pullDistance > 0) {
                    if (touchState != statePull) {
                        touchState = statePull
                        gestureStartY = ev.y
                        contentTop = view.top
                        contentBottom = view.bottom
                    }
                    pullDistance = ev.y - gestureStartY
                }
                // 检查底部
                if (this.isAtBottom()) {
                    if (touchState != statePush) {
                        touchState = statePush
                        gestureStartY = ev.y
                        contentTop = view.top
                        contentBottom = view.bottom
                    }
                    pullDistance = ev.y - gestureStartY
                }

                // 非上拉/下推手势滚动时取消回弹效果
                if ((pullDistance < 0 && touchState == statePull)
                    || (pullDistance > 0 && touchState == statePush)) {
                    touchState = stateNormal
                    pullDistance = 0f
                }

                if (touchState != stateNormal) {
                    offsetContent(view, pullDistance.toInt())
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                startSpringBack()
                postDelayed(delayedReset, springBackAnimator.duration)
            }
        }
        // While pulling or pushing, the event is consumed here, so the ScrollView does not also
        // scroll.
        return touchState != stateNormal || super.onTouchEvent(ev)
    }
}
