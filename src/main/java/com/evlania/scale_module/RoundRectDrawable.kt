/*
 * Keeps the whole ColorStateList in background and the colour for the current state in paint.
 * setColor and onStateChange both pick that colour, falling back to the list's default. draw and
 * getOutline both take the current bounds and radius, so the fill and the outline match. A null
 * list becomes a fully transparent colour.
 */
package com.evlania.scale_module

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A rounded rectangle filled with the colour of a ColorStateList for the current state. Its outline
 * is the same rounded rectangle, so a view clipping to its outline gets the round corners.
 */
class RoundRectDrawable(backgroundColor: ColorStateList?, private var radius: Float) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var background: ColorStateList = ColorStateList.valueOf(0)

    init {
        setColor(backgroundColor)
    }

    fun setRadius(radius: Float) {
        this.radius = radius
        invalidateSelf()
    }

    fun setColor(color: ColorStateList?) {
        background = color ?: ColorStateList.valueOf(0)
        paint.color = background.getColorForState(state, background.defaultColor)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // A RectF copy of the integer bounds, reused so that drawing allocates nothing.
        rect.set(bounds)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun getOutline(outline: Outline) {
        outline.setRoundRect(bounds, radius)
    }

    /**
     * Only a stateful list makes the framework call onStateChange.
     */
    override fun isStateful(): Boolean = background.isStateful

    override fun onStateChange(state: IntArray): Boolean {
        val color = background.getColorForState(state, background.defaultColor)
        // Returning false when the colour is unchanged tells the framework that no redraw is
        // needed.
        if (color == paint.color) return false
        paint.color = color
        return true
    }

    /**
     * Setting the paint colour also sets its alpha, so a later setColor or state change replaces
     * the alpha set here.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
