/*
 * Lays out five items along a quarter arc around the view's bottom-left or bottom-right corner,
 * and turns touches into a selection of one of them. setupChildren stores the radius, item size,
 * side and a view factory, then refreshChildren builds the items. Calling refresh and then
 * scrollToSelected animates the items out from 40% of the radius to the full arc by changing
 * currentOffset and relayouting. onSizeChanged fixes the arc center that getSectorIndex and
 * distanceSquared measure from, and each touch goes through selectAtPoint. setSelectedIndex
 * reports every change through onItemStateChanged.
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
import kotlin.math.abs
import kotlin.math.roundToInt
import unnamed.FeedbackUtils

class EdgeContainerView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    // Called twice per change: first with the old item (or null), its index and false, then with
    // the new item, its index and true; index -1 means no item.
    var onItemStateChanged: ((previous: View?, selectIndex: Int, select: Boolean) -> Unit)? = null

    // -1 when no item is picked, otherwise 0 to 4 in arc order, from the vertical item to the
    // horizontal one.
    private var selectedIndex = -1

    // maxOffset is the arc radius at rest; currentOffset is the radius onLayout uses now, which is
    // smaller while the show animation runs.
    var maxOffset = 100
    var currentOffset = 100
    private var centerX = 0
    private var centerY = 0
    private var alignLeft = true

    private val animDuration = 120L
    // Scales the radius from 40% to 100% of maxOffset and relayouts on each frame; with maxOffset
    // 200 the items move from radius 80 to 200 in 120 ms.
    private val expandAnimator: ValueAnimator = ValueAnimator.ofFloat(0.4F, 1F).apply {
        duration = animDuration
        interpolator = DecelerateInterpolator()
        addUpdateListener {
            val value = it.animatedValue as Float
            currentOffset = (maxOffset * value).toInt()
            requestLayout()
        }
    }

    val itemViews = mutableListOf<View>()
    // The selected item's tag as AppInfo; null when nothing is selected or the tag holds something
    // else.
    val selectApp: AppInfo?
        get() {
            if (selectedIndex < 0) {
                return null
            }
            return itemViews.getOrNull(selectedIndex)?.tag as? AppInfo
        }

    private var itemSize = 100

    private var width = 0
    private var height = 0

    // Three-decimal values for the item angles 22.5° and 45°, and for the sector borders that lie
    // halfway between item angles.
    private val sin22Point5 = 0.383 // sin22.5°
    private val cos22Point5 = 0.924  // cos22.5°
    private val sin45 = 0.707 // sin45°
    private val tan11Point25 = 0.199 // tan11.25°
    private val tan33Point75 = 0.668 // tan33.75°
    private val tan56Point25 = 1.497 // tan56.25°
    private val tan78Point75 = 5.027 // tan78.75°


    // Kept so refreshChildren can rebuild the items without new arguments.
    private var generator: ((Int, Int) -> View)? = null

    init {
        setOnLongClickListener { true }
    }

    /** Builds the five items around the corner: `generator(size, index)` makes each one. */
    fun setupChildren(radius: Int, size: Int, alignLeft: Boolean, generator: (Int, Int) -> View) {
        maxOffset = radius
        currentOffset = radius
        itemSize = size
        this.alignLeft = alignLeft
        this.generator = generator
        refreshChildren()
    }

    /** Rebuilds the items from the generator, e.g. after a slot's app changed. */
    fun refreshChildren() {
        val generator = generator ?: return
        // Reset runs before the views are removed, so the deselect callback still receives the old
        // selected view.
        reset()
        removeAllViews()
        itemViews.clear()
        // Each rebuild makes exactly five views, indexed 0 to 4; onLayout places only those
        // indices.
        repeat(5) { itemViews.add(generator(itemSize, it).also { view -> addView(view) }) }
        requestLayout()
    }

    /** Clears the selection and puts the items back on the full arc. */
    fun reset() {
        // Cancelling first stops a running show from overwriting currentOffset after it has been
        // set back to full.
        expandAnimator.cancel()
        setSelectedIndex(-1)
        currentOffset = maxOffset
        requestLayout()
    }

    /** Prepares a show: the items start drawn in, at the animation's first value. */
    fun refresh() {
        // Matches the animator's start value of 0.4, so the first animation frame does not jump.
        currentOffset = (maxOffset * 0.4F).toInt()
        requestLayout()
    }

    /** Plays the show: the items move out to the arc. */
    fun scrollToSelected() {
        expandAnimator.start()
    }

    // The view is the quarter square holding the arc: radius plus one item each way.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY)
        itemViews.forEach { it.measure(childSpec, childSpec) }
        // Uses maxOffset rather than currentOffset, so the size stays fixed while the items
        // animate inward.
        setMeasuredDimension(maxOffset + itemSize, maxOffset + itemSize)
    }

    fun selectAtPoint(x: Float, y: Float) {
        // A point counts only if its distance from the arc center lies between the radius minus
        // 1.1 items and the radius plus one item; with radius 100 and size 40 that band is 56 to
        // 140. Outside the band the selection clears.
        val inCircleMinRange = maxOffset - itemSize * 1.1F
        val inCircleMaxRange = maxOffset + itemSize
        val sectorIndex = getSectorIndex(x, y)
        val d = distanceSquared(x, y)
        // Squared distances are compared, so no square root is needed.
        setSelectedIndex(if ((d < inCircleMinRange * inCircleMinRange) || (d > inCircleMaxRange * inCircleMaxRange)) -1 else sectorIndex)
    }

    // Picks the item whose direction from the arc center is nearest. |dy/dx| is the tangent of the
    // angle from the horizontal, and the borders at 11.25°, 33.75°, 56.25° and 78.75° sit halfway
    // between items 22.5° apart. Absolute values make the same test work for either corner. For
    // example, a point 50 to the side and 120 up gives 2.4, which lies between 1.497 and 5.027, so
    // the result is index 1.
    fun getSectorIndex(x: Float, y: Float): Int {
        // 计算点位于的扇形区域
        if (abs(x - centerX) <= 1) {
            // Points within one pixel of the vertical or horizontal line through the center are
            // settled here, which also keeps x - centerX from being zero in the division below.
            return 0
        } else if (abs(y - centerY) <= 1) {
            return 4
        } else if (y - height > 0) {
            // Points below the view's bottom edge fall in no sector.
            return -1
        }
        val tAngle = (abs((y - centerY) * 1f / (x - centerX))).toDouble()
        return if (tAngle > tan78Point75) {
            0
        } else if (tAngle > tan56Point25) {
            1
        } else if (tAngle > tan33Point75) {
            2
        } else if (tAngle > tan11Point25) {
            3
        } else {
            4
        }
    }

    private fun distanceSquared(x: Float, y: Float): Float {
        val dx = x - centerX
        val dy = y - centerY
        return dx * dx + dy * dy
    }

    // A negative index yields null, because setSelectedIndex passes -1 for no item.
    fun getItemAt(index: Int) = if (index >= 0) itemViews[index] else null

    private fun setSelectedIndex(index: Int) {
        if (selectedIndex != index) {
            if (index != -1) {
                // FeedbackUtils is called only when landing on an item, not when clearing.
                FeedbackUtils.performFeedback(this)
            }
            onItemStateChanged?.invoke(getItemAt(selectedIndex), selectedIndex, false)
            onItemStateChanged?.invoke(getItemAt(index), index, true)
            // Updated after the callbacks, so the first callback can still be given the previous
            // index.
            selectedIndex = index
        }
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Each item's center sits currentOffset away from the center of the corner item slot, with
        // item k at 22.5°·k from the vertical. On the left side an item's top-left corner is
        // (offset·sin, height − offset·cos − itemSize), and the right side mirrors this from
        // width. For example, with offset 100, item 2 on the left starts at x 71 and its bottom is
        // 71 above the view's bottom.
        val offset = currentOffset
        // 将条目沿以底角为圆心的圆弧排布
        itemViews.forEachIndexed { index, view ->
            when (index) {
                // Straight up from the corner.
                0 -> {
                    if (alignLeft) {
                        view.layout(
                            0,
                            this.height - offset - itemSize,
                            itemSize,
                            this.height - offset
                        )
                    } else {
                        view.layout(
                            width - itemSize,
                            this.height - offset - itemSize,
                            width,
                            this.height - offset
                        )
                    }
                }

                1 -> {
                    if (alignLeft) {
                        view.layout(
                            (sin22Point5 * offset).roundToInt(),
                            (this.height - cos22Point5 * offset - itemSize).roundToInt(),
                            (sin22Point5 * offset + itemSize).roundToInt(),
                            (this.height - cos22Point5 * offset).roundToInt()
                        )
                    } else {
                        view.layout(
                            (width - sin22Point5 * offset - itemSize).roundToInt(),
                            (this.height - cos22Point5 * offset - itemSize).roundToInt(),
                            (width - sin22Point5 * offset).roundToInt(),
                            (this.height - cos22Point5 * offset).roundToInt()
                        )
                    }
                }

                2 -> {
                    if (alignLeft) {
                        view.layout(
                            (offset * sin45).roundToInt(),
                            (this.height - offset * sin45 - itemSize).roundToInt(),
                            (offset * sin45 + itemSize).roundToInt(),
                            (this.height - offset * sin45).roundToInt()
                        )
                    } else {
                        view.layout(
                            (width - offset * sin45 - itemSize).roundToInt(),
                            (this.height - offset * sin45 - itemSize).roundToInt(),
                            (width - offset * sin45).roundToInt(),
                            (this.height - offset * sin45).roundToInt()
                        )
                    }
                }

                3 -> {
                    if (alignLeft) {
                        view.layout(
                            (offset * cos22Point5).roundToInt(),
                            (this.height - sin22Point5 * offset - itemSize).roundToInt(),
                            (offset * cos22Point5 + itemSize).roundToInt(),
                            (this.height - sin22Point5 * offset).roundToInt()
                        )
                    } else {
                        view.layout(
                            (width - offset * cos22Point5 - itemSize).roundToInt(),
                            (this.height - sin22Point5 * offset - itemSize).roundToInt(),
                            (width - offset * cos22Point5).roundToInt(),
                            (this.height - sin22Point5 * offset).roundToInt()
                        )
                    }
                }

                // Level with the corner, moved out along the bottom edge.
                4 -> {
                    if (alignLeft) {
                        view.layout(
                            offset,
                            this.height - itemSize,
                            offset + itemSize,
                            this.height
                        )
                    } else {
                        view.layout(
                            width - offset - itemSize,
                            height - itemSize,
                            width - offset,
                            height
                        )
                    }
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        this.width = w
        this.height = h

        // The arc center is the middle of the corner item slot, so all five item centers lie
        // exactly currentOffset from it. This requires alignLeft to be set by setupChildren before
        // the size is known.
        centerX = if (alignLeft) itemSize / 2 else w - itemSize / 2
        centerY = h - itemSize / 2
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Always consumes the event, so the down, every move and the release all reach this view.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> selectAtPoint(event.x, event.y)
            // Release tests a fixed point on the center row, halfway across the view. When the
            // parent keeps the measured size, that point is maxOffset/2 from the center, so it
            // selects item 4 if it falls in the distance band and clears the selection otherwise.
            // With radius 300 and size 100 the band starts at 190 and the point is 150 away, so
            // release clears the selection.
            MotionEvent.ACTION_UP -> selectAtPoint(width / 2f, height - itemSize / 2f)
            MotionEvent.ACTION_MOVE -> selectAtPoint(event.x, event.y)
        }
        return true
    }
}
