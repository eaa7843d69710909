/*
 * A labelled slider row that mirrors its SeekBar progress into a value label and forwards every
 * progress change to an optional Int callback. All wiring happens once in init from XML
 * attributes: the title, the max, the min (on API 26 and up), the seek bar listener and a tap on
 * the value label that opens ChooseValueDialog. A value picked in the dialog is written back into
 * the seek bar, so it flows through the same listener as a drag does. The progress and value
 * properties read and write the live child views directly, with no cached copy.
 */
package com.evlania.hzuilib.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evlania.hzuilib.R
import unnamed.setOnViewClick

class CommonSlideItemView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0) : FrameLayout(context,attrs,defStyleAttr){

    val mContext: Context = context
    private val sbSlideItem by lazy { findViewById<SeekBar>(R.id.sb_slide_item)!! }
    private val tvSlideItemValue by lazy { findViewById<TextView>(R.id.tv_slide_item_value)!! }
    private val tvSlideItemTitle by lazy { findViewById<TextView>(R.id.tv_slide_item_title)!! }
    /**
     * Called on each progress change, whether it comes from the user or from code, because
     * fromUser is ignored.
     */
    private var onProgressChanged:((Int)->Unit)?=null
    fun setOnProgressChanged(listener: (Int) -> Unit) {
        onProgressChanged = listener
    }
    /**
     * 进行的值会变
     */
    var progress:Int
        get() {
            return sbSlideItem.progress
        }
        set(value) {
            sbSlideItem.progress = value
        }
    /**
     * Renamed on the JVM because the progress property's setter already compiles to
     * setProgress(int).
     */
    @JvmName("setProgressValue")
    fun setProgress(value: Int) {
        progress = value
    }
    /**
     * Renamed so the getter does not clash with the explicit getValue() below.
     */
    @get:JvmName("valueText")
    var value:String
        get() = tvSlideItemValue.text.toString()
        set(value) {
            tvSlideItemValue.text = value
        }
    fun getValue(): String = value
    fun getMaxValue():Int{
        return sbSlideItem.max
    }
    init {
        LayoutInflater.from(context).inflate(R.layout.view_common_slide,this)
        // Without attrs none of this setup runs: the bar keeps its layout limits, nothing syncs
        // the label, and tapping the label does nothing.
        attrs?.let {
            getContext().obtainStyledAttributes(it, R.styleable.CommonSlideItemView).apply {
                val title = getString(R.styleable.CommonSlideItemView_slide_title)
                // With no slide_max the max is 0, which pins the bar at 0.
                val maxValue = getInt(R.styleable.CommonSlideItemView_slide_max,0)
                val minValue = getInt(R.styleable.CommonSlideItemView_slide_min,0)
                sbSlideItem.max = maxValue
                // SeekBar.setMin exists only from API 26; older devices keep a minimum of 0,
                // although the dialog is still given minValue.
                if (Build.VERSION.SDK_INT>=26){
                    sbSlideItem.min = minValue
                }
                sbSlideItem.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        value = progress.toString()
                        onProgressChanged?.invoke(progress)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {

                    }
                })
                // No dialog opens when the context is not a FragmentActivity, for example a
                // wrapped context.
                tvSlideItemValue.setOnViewClick{
                    if (context is FragmentActivity){
                        ChooseValueDialog().apply {
                            setMax(maxValue)
                            setMin(minValue)
                            setProgress(sbSlideItem.progress)
                            setOnValueChosen {
                                // Setting the progress fires onProgressChanged again; picking 25
                                // from 10 sets the label to "25" twice and calls the callback with
                                // 25.
                                tvSlideItemValue.text = it.toString()
                                sbSlideItem.progress = it
                            }
                        }.show(context.supportFragmentManager,"chooseDialog")
                    }
                }

                // The listener does not fire for the starting progress, so the label is set here
                // once.
                tvSlideItemValue.text = sbSlideItem.progress.toString()
                tvSlideItemTitle.text = title

                recycle()
            }
        }
    }
}
