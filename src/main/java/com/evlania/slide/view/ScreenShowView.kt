/*
 * Arranges five child views on a half circle and lets a drag pick one of them. initChildren stores
 * a generator and refresh builds the items from it. onMeasure sizes the view to fit the arc,
 * onSizeChanged records the size and the touch center, and onLayout places each item at distance
 * animOffset from the bottom middle. animator and prepareShow change animOffset so the items move
 * outward to the full radius. Touch moves go through updateSelection, which turns the point into
 * an item by its slope and distance and reports each change through onItemStateChanged.
 */
package com.evlania.slide.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.evlania.slide.model.AppInfo
import unnamed.FeedbackUtils
import kotlin.math.abs
import kotlin.math.roundToInt

class ScreenShowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {
    val items = mutableListOf<View>() // 展示的item
    var itemSize = 100 // item大小
    private var width = 0 // 宽
    private var height = 0 // 高
    private val diagonalFactor = 0.707 //用于斜边中点之间的偏移计算（cos 与 sin 都为 0.707）
    private val lowerAngleThreshold = 0.425 // 斜率小于该值为左右
    private val upperAngleThreshold = 2.356 // 斜率大于该值为上
    var baseRadius = 100  // 基础的半径
    /**
     * Any negative value means nothing is selected, and getItemAt and getSelectApp both return
     * null for it.
     */
    var selectedIndex = -1  // 当前选中索引（初始为未选中状态）
    /**
     * Set in onSizeChanged; touch slope and distance are measured from this point.
     */
    var centerX = 0 // 中心点X
    var centerY = 0 // 中心点Y
    /**
     * Called once with false for the item being left and once with true for the item now picked;
     * either call can carry a null view and index -1 when there is no item on that side.
     */
    var onItemStateChanged: ((view: View?, index: Int, isSelected: Boolean) -> Unit)? = null
    /**
     * Distance from the bottom middle at which onLayout places each item; animator moves it
     * between 40% and 100% of baseRadius.
     */
    var animOffset = baseRadius  // 初始增加的半径
    val animDuration = 120L  // 动画时长

    /**
     * Each frame scales baseRadius by a value from 0.4 to 1 and asks for a new layout, so the
     * items slide outward; with baseRadius 100 the offset goes from 40 to 100 over 120 ms.
     */
    val animator = ValueAnimator.ofFloat(0.4f, 1f).apply {
        duration = animDuration
        interpolator = DecelerateInterpolator()
        addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            animOffset = (baseRadius * value).toInt()
            requestLayout()
        }
    }

    /**
     * Item generator passed to initChildren; refresh does nothing until it is set.
     */
    private var child: ((Int, Int) -> View)? = null

    /** Builds the five items on a half circle of the given radius: `child(size, index)` makes each one. */
    fun initChildren(radius: Int, size: Int, child: (Int, Int) -> View) {
        baseRadius = radius
        animOffset = radius
        itemSize = size
        this.child = child
        refresh()
    }

    /** Rebuilds the items from the generator, e.g. after a slot's app changed. */
    fun refresh() {
        val child = child ?: return
        // Reports the old selection as cleared before its view is removed.
        resetState()
        removeAllViews()
        items.clear()
        // Exactly five items are built, one for each slot handled in onLayout and calcItemIndex,
        // and the index passed to the generator is the slot.
        repeat(5) { items.add(child(itemSize, it).also { view -> addView(view) }) }
        requestLayout()
    }

    /** Clears the selection and puts the items back on the full half circle. */
    fun resetState() {
        // Cancelling first stops a pending frame from overwriting animOffset after it is reset
        // below.
        animator.cancel()
        if (selectedIndex >= 0) {
            onItemStateChanged?.invoke(getItemAt(selectedIndex), selectedIndex, false)
        }
        selectedIndex = -1
        animOffset = baseRadius
        requestLayout()
    }

    /** The items start drawn in, at the animation's first value. */
    fun prepareShow() {
        // Matches the animator's start value of 0.4, so the first frame of playShowAnimation
        // continues from the same positions.
        animOffset = (baseRadius * 0.4f).toInt()
        requestLayout()
    }

    fun playShowAnimation() {
        animator.start()
    }

    // The view holds the half circle: twice the radius plus one item wide, radius plus one item high.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Every child is forced to itemSize by itemSize, whatever size it asks for.
        val childSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY)
        items.forEach { it.measure(childSpec, childSpec) }
        // The parent's specs are not read; radius 100 and size 50 give 250 by 150.
        setMeasuredDimension(2 * baseRadius + itemSize, baseRadius + itemSize)
    }

    /**
     * Uses width and height from onSizeChanged. With radius 100, size 50 and full offset, item 0
     * spans x 0..50 and y 100..150, and item 2 spans x 100..150 and y 0..50.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        items.forEachIndexed { index, view ->
            when (index) {
                0 -> view.layout(
                    width / 2 - animOffset - itemSize / 2, // 最左边x居中，再往左偏移一半
                    height - itemSize, //底部y
                    width / 2 - animOffset + itemSize / 2,
                    height
                )

                // 左上，沿对角线方向偏移
                1 -> view.layout(
                    (width / 2 - diagonalFactor * animOffset - itemSize / 2).roundToInt(),
                    (height - diagonalFactor * animOffset - itemSize).roundToInt(),
                    (width / 2 - diagonalFactor * animOffset + itemSize / 2).roundToInt(),
                    (height - diagonalFactor * animOffset).roundToInt()
                )

                // 正上方
                2 -> view.layout(
                    width / 2 - itemSize / 2, // 居中，再往左偏移一半
                    height - animOffset - itemSize,
                    width / 2 + itemSize / 2,
                    height - animOffset
                )

                // 右上，沿对角线方向偏移
                3 -> view.layout(
                    (width / 2 + diagonalFactor * animOffset - itemSize / 2).roundToInt(),
                    (height - diagonalFactor * animOffset - itemSize).roundToInt(),
                    (width / 2 + diagonalFactor * animOffset + itemSize / 2).roundToInt(),
                    (height - diagonalFactor * animOffset).roundToInt()
                )
                4 -> view.layout(
                    width / 2 + animOffset - itemSize / 2, // 最右边x居中，再向左偏移一半
                    height - itemSize, //底部y
                    width / 2 + animOffset + itemSize / 2,
                    height //底部y
                )

            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // onLayout and updateSelection read these fields.
        width = w
        height = h
        centerX = w / 2
        // The touch center is the middle of the bottom items, half an item above the bottom edge.
        centerY = h - itemSize / 2
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only moves and lifts are handled; returning true for every event keeps the gesture
        // coming to this view.
        when (event.action) {
            MotionEvent.ACTION_MOVE -> updateSelection(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                // On lift, the point is moved to the touch center. That point lies inside the
                // inner limit of updateSelection whenever that limit is not zero, so the selection
                // is cleared and the listener is told.
                updateSelection(width / 2f, height - itemSize / 2f)
            }
        }
        return true
    }


    /**
     * Turns a touch point into a selected index or -1 and reports only real changes.
     */
    private fun updateSelection(touchX: Float, touchY: Float) {
        // 区间限制（扇形）
        val minRadius = baseRadius - itemSize * 1.1f
        // With radius 100 and size 50, points between 45 and 150 px from the touch center are
        // accepted; closer or farther points clear the selection.
        val maxRadius = baseRadius + itemSize

        // 计算选中项
        val newIndex = calcItemIndex(touchX, touchY)
        // 判断按下状态
        val distSq = distanceSquared(touchX, touchY)
        val selectIndex =
            if (distSq < minRadius * minRadius || distSq > maxRadius * maxRadius ||
                newIndex >= items.size
            ) {
                -1 // 超出区间或该方向没有item，取消选中项
            } else {
                newIndex // 在区间内，使用计算出的索引
            }

        // Repeated moves within the same item cause no callbacks. FeedbackUtils.performFeedback
        // runs only when an item is picked, not when the selection is cleared.
        if (selectedIndex != selectIndex) {
            if (selectIndex != -1) {
                FeedbackUtils.performFeedback(this)
            }
            // 取消选中此前选中状态
            onItemStateChanged?.invoke(getItemAt(selectedIndex), selectedIndex, false)
            // 设置新的选中状态
            onItemStateChanged?.invoke(getItemAt(selectIndex), selectIndex, true)
            selectedIndex = selectIndex
        }
    }

    /**
     * Picks a slot from the direction of the touch relative to the center and ignores distance.
     * Points within 1 px of the vertical line above the center go to slot 2, and points within 1
     * px of the center's row go to 0 or 4, before any slope is taken.
     */
    private fun calcItemIndex(
        touchX: Float,
        touchY: Float
    ): Int {
        if (abs(touchX - centerX) <= 1 && touchY <= centerY) {
            return 2
        }

        if (abs(touchY - centerY) <= 1) {
            return if (touchX > centerX) 4 else 0
        }

        // Screen y grows downward. With dy = -100, dx = -100 gives slope 1 and slot 1, dx = 10
        // gives -10 and slot 2, and dx = 100 gives -1 and slot 3. With dy = -20, dx = -100 gives
        // 0.2 and slot 0, and dx = 100 gives -0.2 and slot 4.
        val slope = (touchY - centerY) * 1.0f / (touchX - centerX)

        /*
         * 左
         * 1. 向量在第一象限、斜率大于 - lowerAngleThreshold、且touchX小于centerX
         * 2. 向量在第四象限、斜率小于 lowerAngleThreshold、且touchX小于centerX
         */
        return if ((slope >= -lowerAngleThreshold && slope <= 0 ||
                    slope >= 0 && slope < lowerAngleThreshold) &&
            touchX <= centerX
        ) {
            0
        } else if (slope >= lowerAngleThreshold && slope < upperAngleThreshold &&
            touchX <= centerX
        ) {
            /*
             * 左上
             * 向量在第一象限、斜率大于 lowerAngleThreshold 且小于 upperAngleThreshold、且touchX小于centerX
             */
            1
        } else if ((slope >= upperAngleThreshold || slope < -upperAngleThreshold) &&
            touchY <= centerY
        ) {
            /*
             * 上
             * 1. 向量在第一象限、斜率大于upperAngleThreshold、且touchY小于centerY
             * 2. 向量在第二象限、斜率小于-upperAngleThreshold、且touchY小于centerY
             */
            2
        } else if (slope >= -upperAngleThreshold && slope < -lowerAngleThreshold &&
            touchX > centerX
        ) {
            /*
             * 右上
             * 向量在第二象限、斜率大于 -upperAngleThreshold、小于-lowerAngleThreshold，且touchX大于centerX
             */
            3
        } else if ((slope >= -lowerAngleThreshold && slope <= 0 ||
                    0.0 <= slope && slope <= lowerAngleThreshold) && touchX > centerX
        ) {
            /*
             * 右
             * 1. 向量在第二象限、斜率大于 -lowerAngleThreshold 且小于0、且touchX大于centerX
             * 2. 向量在第三象限、斜率大于0 且小于 lowerAngleThreshold、且touchX大于centerX
             */
            4
        } else {
            -1
        }
    }

    // 计算距离平方
    private fun distanceSquared(x: Float, y: Float) =
        (x - centerX).let { dx -> (y - centerY).let { dy -> dx * dx + dy * dy } }


    /**
     * Negative indexes give null; other indexes are read straight from items.
     */
    fun getItemAt(index: Int): View? {
        if (index > -1) {
            return items[index]
        }
        return null
    }

    /**
     * Null when nothing is selected or when the selected item's tag is not an AppInfo.
     */
    fun getSelectApp(): AppInfo? {
        if (selectedIndex < 0) {
            return null
        }
        return items.getOrNull(selectedIndex)?.tag as? AppInfo
    }

}
