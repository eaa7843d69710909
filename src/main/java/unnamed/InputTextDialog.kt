/*
 * Keeps the input type, starting text and confirm listener in fields and applies them when the
 * view is created. These fields live only in this instance and are not put in a Bundle, so the
 * setters must be called before the dialog is shown. Cancel only dismisses; confirm passes the
 * text and then dismisses.
 */
package unnamed

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.evlania.slide.R

/**
 * One line of text input; onConfirm gets the text typed when confirm is tapped.
 */
class InputTextDialog : DialogFragment() {
    /**
     * Plain text unless setInputType passes other InputType flags.
     */
    private var inputType = InputType.TYPE_CLASS_TEXT
    private var defaultText = ""
    private var onConfirm: ((String) -> Unit)? = null

    fun setInputType(type: Int) {
        inputType = type
    }

    fun setDefaultText(text: String) {
        defaultText = text
    }

    fun setOnConfirm(listener: (String) -> Unit) {
        onConfirm = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_input_text, container, false)
        val input = view.findViewById<EditText>(R.id.et_input_text)
        input.inputType = inputType
        input.setText(defaultText)
        view.findViewById<View>(R.id.tv_input_cancel).setOnViewClick { dismiss() }
        view.findViewById<View>(R.id.tv_input_ok).setOnViewClick {
            // The text is passed as typed and may be empty; the listener runs before the dialog is
            // dismissed.
            onConfirm?.invoke(input.text.toString())
            dismiss()
        }
        return view
    }
}
