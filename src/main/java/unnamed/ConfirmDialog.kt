package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evlania.slide.R

/**
 * Asks before an action; onConfirm runs only on the confirm button.
 */
class ConfirmDialog : DialogFragment() {
    private var message = ""
    private var onConfirm: (() -> Unit)? = null

    fun setMessage(message: String) {
        this.message = message
    }

    fun setOnConfirm(listener: () -> Unit) {
        onConfirm = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_confirm, container, false)
        view.findViewById<TextView>(R.id.tv_confirm_message).text = message
        view.findViewById<View>(R.id.tv_confirm_cancel).setOnViewClick { dismiss() }
        view.findViewById<View>(R.id.tv_confirm_ok).setOnViewClick {
            onConfirm?.invoke()
            dismiss()
        }
        return view
    }
}
