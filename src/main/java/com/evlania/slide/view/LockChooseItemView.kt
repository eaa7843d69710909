/*
 * Draws a translucent white circle with an icon centred on it, and grows both when the item is
 * chosen. The choose animator interpolates the circle and icon sizes between start and end
 * fractions of the view width over 110 ms, redrawing each frame. setItemChoose plays the animator
 * forward or backward. onSizeChanged resets both sizes to their unchosen values, and drawing uses
 * the width for both axes.
 */
package com.evlania.slide.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.math.roundToInt

class LockChooseItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Fractions of the width: the circle goes from 80% to 100% and the icon from 49% to 70%, so
     * with width 100 the icon grows from 49 to 70 px.
     */
    private val startCircleRatio = 0.80f
    private val endCircleRatio = 1f

    private val startIconRatio = 0.49f
    private val endIconRatio = 0.7f

    private var size = 0
    private var iconSize = 0f
    private var circleDiameter = 0f

    private val chooseAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 110
        interpolator = DecelerateInterpolator()
        addUpdateListener {

            val value = it.animatedValue as Float
            iconSize = (startIconRatio + (endIconRatio - startIconRatio) * value) * size
            circleDiameter = (startCircleRatio + (endCircleRatio - startCircleRatio) * value) * size
            postInvalidate()
        }
    }

    private var iconDrawable: Drawable? = null
    private var iconBitmap: Bitmap? = null
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x88FFFFFF.toInt()
    }
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun drawIcon(canvas: Canvas) {
        val iconBitmap = iconBitmap ?: return
        // Centres the icon square; for size 100 and icon 49 the inset 25.5 rounds to 26.
        val iconOffset = ((size - iconSize) / 2).roundToInt()
        val iconRect = Rect(iconOffset, iconOffset, size - iconOffset, size - iconOffset)
        canvas.drawBitmap(iconBitmap, null, iconRect, iconPaint)
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is painted once into a new
     * ARGB_8888 bitmap at its intrinsic size.
     */
    private fun toBitmap(drawable: Drawable?) = when (drawable) {
        null -> null
        is BitmapDrawable -> drawable.bitmap
        else -> Bitmap.createBitmap(
            drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        ).also {
            val canvas = Canvas(it)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(size / 2f, size / 2f, circleDiameter / 2f, circlePaint)
        drawIcon(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        size = w
        iconSize = size * startIconRatio
        circleDiameter = size * startCircleRatio
    }

    fun setImageDrawable(drawable: Drawable?) {
        iconDrawable = drawable
        // A null drawable returns before the assignment, so the previous bitmap stays drawn and no
        // redraw is requested.
        iconBitmap = toBitmap(drawable) ?: return
        postInvalidate()
    }

    fun setItemChoose(chosen: Boolean) {
        chooseAnimator.let {
            // `reverse()` runs back from the current fraction, so a quick toggle shrinks from
            // wherever it reached. An item still at its unchosen size has nothing to reverse.
            if (chosen) it.start()
            else if (it.animatedFraction > 0f) it.reverse()
        }
    }
}
