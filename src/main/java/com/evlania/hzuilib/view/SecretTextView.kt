package com.evlania.hzuilib.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.random.Random

/**
 * A text view that shows its text with an effect over `duration` ms: startTyping types it out letter
 * by letter, reveal fades every letter in, each starting at a random moment.
 */
class SecretTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var duration = 1000L
    private var animator: ValueAnimator? = null

    fun setDuration(duration: Int) {
        this.duration = duration.toLong()
    }

    fun startTyping() {
        val full = text.toString()
        play { fraction -> text = full.substring(0, (full.length * fraction).toInt()) }
    }

    fun reveal() {
        val full = text.toString()
        val color = currentTextColor
        // Each letter waits for its own random share of the first half, then fades in.
        val delays = FloatArray(full.length) { Random.nextFloat() * 0.5f }
        play { fraction ->
            val spannable = SpannableString(full)
            delays.forEachIndexed { i, delay ->
                val alpha = ((fraction - delay) / 0.5f).coerceIn(0f, 1f)
                val letterColor = Color.argb((Color.alpha(color) * alpha).toInt(), Color.red(color), Color.green(color), Color.blue(color))
                spannable.setSpan(ForegroundColorSpan(letterColor), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            text = spannable
        }
    }

    private fun play(update: (Float) -> Unit) {
        animator?.cancel()
        update(0f)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@SecretTextView.duration
            addUpdateListener { update(it.animatedValue as Float) }
            start()
        }
    }
}
