/*
 * Keeps no colour state of its own: the four seek bars hold it, and both the preview and confirm
 * read them. One shared listener redraws the preview from all four bars whenever any of them
 * changes. Cancel closes without calling the listener.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import com.evlania.slide.R

/**
 * Picks a colour with one slider per channel, starting from the default colour; confirm hands the
 * channels (alpha, red, green, blue, each 0..255) to onColorSelected.
 */
class ColorChooseDialog : DialogFragment() {
    private var defaultColor = Color.WHITE
    private var onColorSelected: ((Int, Int, Int, Int) -> Unit)? = null

    fun setDefaultColor(color: Int) {
        defaultColor = color
    }

    fun setOnColorSelected(listener: (Int, Int, Int, Int) -> Unit) {
        onColorSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_color_choose, container, false)
        val preview = view.findViewById<View>(R.id.v_color_preview)
        // The order alpha, red, green, blue here must match start and the destructuring of
        // channels.
        val bars = listOf(R.id.sb_color_alpha, R.id.sb_color_red, R.id.sb_color_green, R.id.sb_color_blue)
            .map { view.findViewById<SeekBar>(it) }
        fun channels() = bars.map { it.progress }
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val (a, r, g, b) = channels()
                preview.setBackgroundColor(Color.argb(a, r, g, b))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        }
        // Example: a default of 0x80FF0000 starts the bars at 128, 255, 0 and 0.
        val start = listOf(Color.alpha(defaultColor), Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor))
        // Each progress is set before that bar gets the listener, so filling the bars draws no
        // preview; the preview is set once from defaultColor instead.
        bars.forEachIndexed { i, bar ->
            bar.progress = start[i]
            bar.setOnSeekBarChangeListener(listener)
        }
        preview.setBackgroundColor(defaultColor)
        view.findViewById<View>(R.id.tv_color_cancel).setOnViewClick { dismiss() }
        view.findViewById<View>(R.id.tv_color_ok).setOnViewClick {
            // Bars the user never touched still give the default colour's channels.
            val (a, r, g, b) = channels()
            onColorSelected?.invoke(a, r, g, b)
            dismiss()
        }
        return view
    }
}
