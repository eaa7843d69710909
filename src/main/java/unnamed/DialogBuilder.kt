package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evlania.slide.R

typealias ConfirmDialog = DialogBuilder

/**
 * Asks before an action: a message, cancel and one action button; the action runs only on that
 * button, which then closes the dialog.
 */
open class DialogBuilder : DialogFragment() {
    private var title = ""
    private var buttonText: String? = null
    private var action: (() -> Unit)? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMessage(message: String) = setTitle(message)

    fun setButtonText(text: String) {
        buttonText = text
    }

    fun setAction(action: () -> Unit) {
        this.action = action
    }

    fun setOnConfirm(listener: () -> Unit) = setAction(listener)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_confirm, container, false)
        view.findViewById<TextView>(R.id.tv_confirm_message).text = title
        view.findViewById<View>(R.id.tv_confirm_cancel).setOnViewClick { dismiss() }
        view.findViewById<TextView>(R.id.tv_confirm_ok).apply {
            buttonText?.let { text = it }
            setOnViewClick {
                action?.invoke()
                dismiss()
            }
        }
        return view
    }
}

object DialogHelper {
    /**
     * Makes a dialog of the given class, lets init fill it and shows it on the activity.
     */
    fun <T : DialogBuilder> show(activity: FragmentActivity, type: Class<T>, init: (T) -> Unit): T =
        type.newInstance().also {
            init(it)
            it.show(activity.supportFragmentManager, type.simpleName)
        }
}
