/*
 * A title bar whose container animates between an expanded and a collapsed height. A single
 * ValueAnimator drives progress from 0 to 1: start() opens and reverse() closes, and one update
 * listener turns that progress into height, subtitle alpha, title scale and elevation. The isOpen
 * flag records the target state and is set before the animation runs. A request made during a
 * running animation is retried after one animation duration. The right icon runs the caller's
 * callback or falls back to onBackPressed.
 */
package com.evlania.hzuilib.view

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import com.evlania.hzuilib.R
import unnamed.dpToPx

class CommonTitleView @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    private val flTitleContainer by lazy { findViewById<FrameLayout>(R.id.fl_title_container)!! }
    private val ivTitleRight: ImageView
    private val tvTitleMsg: TextView
    private val tvSubTitle:TextView
    /**
     * Looks up the same view id as tvSubTitle, so both refer to one TextView.
     */
    private val tvTitleSub by lazy { findViewById<TextView>(R.id.tv_title_sub)!! }

    private var rightClickListener: (()->Unit)? = null
    private val animDuration=266L
    /**
     * Starts as open while the animator sits at 0, so no animation properties are applied until
     * the first state change.
     */
    private var isOpen = true
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = animDuration
        interpolator = DecelerateInterpolator()
    }
    var onRightClick:(()->Unit)?
        set(value) {
            rightClickListener = value
        }
        get() =rightClickListener
    /**
     * Shared by every instance, so changing them alters the animation of all title views.
     */
    companion object{
        var expandedHeight = dpToPx(56)
        var collapsedHeight = dpToPx(32)
        var elevationDp = dpToPx(2)
    }
    fun setTitle(title: String?){
        tvTitleMsg.text = title?:""
    }
    fun setSubTitle(subTitle:String?){
        tvSubTitle.text = subTitle?:""
    }

    /**
     * Keeps retrying until the animator is idle, then acts on the newest request; a request equal
     * to the already-set flag returns at once.
     */
    fun setTitleOpenState(isOpen:Boolean){
        if (this.isOpen == isOpen){
            return
        }
        //正在执行动画，等待动画
        if (animator.isRunning){
            flTitleContainer.postDelayed({
                setTitleOpenState(isOpen)
            },animDuration)
            return
        }
        this.isOpen = isOpen
        if (isOpen){
            animator.start()
        }else{
            animator.reverse()
        }
    }

    fun setTitleTopPadding(top:Int){
        (flTitleContainer.layoutParams as LayoutParams).apply {
            topMargin = top
            flTitleContainer.layoutParams = this
        }
    }
    init {
        LayoutInflater.from(mContext).inflate(R.layout.view_common_title, this)
        ivTitleRight = findViewById(R.id.iv_title_right);tvTitleMsg=findViewById(R.id.tv_title_msg);tvSubTitle = findViewById(R.id.tv_title_sub)
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.CommonTitleView).apply {
                val title = getString(R.styleable.CommonTitleView_app_title).orEmpty()
                val subTitle = getString(R.styleable.CommonTitleView_app_sub_title).orEmpty()
                // Falls back to R.drawable.icon_close when no icon is given.
                val rightIcon = getResourceId(R.styleable.CommonTitleView_title_right_icon,R.drawable.icon_close)
                tvTitleMsg.text = title
                tvSubTitle.text = subTitle
                ivTitleRight.setImageResource(rightIcon)
                recycle()
            }
        }

        ivTitleRight.setOnClickListener {
            rightClickListener?.let {
                it()
            }?:run {
                if (context is Activity){
                    (context as Activity).onBackPressed()
                }
            }

        }
        animator.addUpdateListener { animation ->
            val progress = animation.animatedValue as Float
            // At progress 0.5 the height is halfway, 32 + 24 × 0.5 = 44 dp in pixels.
            val currentHeight = collapsedHeight + (expandedHeight - collapsedHeight) * progress
            flTitleContainer.updateLayoutParams<LayoutParams> {
                height = currentHeight.toInt()  // 已经是转换后的像素值
            }

            tvTitleSub.alpha = progress

            // Maps progress 0..1 to scale 0.7..1.1, so 0.5 gives 0.9. pivotX 0 keeps the text
            // anchored to its left edge.
            val scale = (progress * 0.4 + 0.7).toFloat()
            tvTitleMsg.pivotX = 0f
            tvTitleMsg.scaleX = scale
            tvTitleMsg.scaleY = scale

            // Elevation is 0 when fully expanded and full elevationDp when collapsed.
            this.elevation = elevationDp * (1 - progress)
        }
    }
}
