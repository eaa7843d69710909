/*
 * Builds its view from min, max and progress as they stand when onCreateView runs, so the setters
 * must be called before the dialog is shown. They are plain fields, not arguments, so a recreated
 * dialog falls back to the range 0..100, a value of 0 and no listener.
 */
package com.evlania.hzuilib.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evlania.hzuilib.R
import unnamed.setOnViewClick

/**
 * Lets the user type an exact value for a slider. Confirm hands the typed number, kept within
 * min..max, to onValueChosen; text that is no number chooses nothing.
 */
class ChooseValueDialog : DialogFragment() {
    private var max = 100
    private var min = 0
    private var progress = 0
    private var onValueChosen: ((Int) -> Unit)? = null

    fun setMax(max: Int) {
        this.max = max
    }

    fun setMin(min: Int) {
        this.min = min
    }

    fun setProgress(progress: Int) {
        this.progress = progress
    }

    fun setOnValueChosen(listener: (Int) -> Unit) {
        onValueChosen = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_choose_value, container, false)
        val input = view.findViewById<EditText>(R.id.et_choose_value)
        view.findViewById<TextView>(R.id.tv_choose_range).text = "$min ~ $max"
        input.setText(progress.toString())
        view.findViewById<View>(R.id.tv_choose_cancel).setOnViewClick { dismiss() }
        view.findViewById<View>(R.id.tv_choose_confirm).setOnViewClick {
            // coerceIn throws when min is greater than max. With min 0 and max 100, typing 150
            // chooses 100 and typing -5 chooses 0.
            input.text.toString().toIntOrNull()?.let { onValueChosen?.invoke(it.coerceIn(min, max)) }
            // The dialog closes on confirm even when nothing was chosen.
            dismiss()
        }
        return view
    }
}
