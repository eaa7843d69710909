package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evlania.slide.R

/**
 * A titled message with one action button; the button runs the action and closes the dialog.
 */
open class DialogBuilder : DialogFragment() {
    private var title = ""
    private var buttonText = ""
    private var action: (() -> Unit)? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setButtonText(text: String) {
        buttonText = text
    }

    fun setAction(action: () -> Unit) {
        this.action = action
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_builder, container, false)
        view.findViewById<TextView>(R.id.tv_builder_title).text = title
        view.findViewById<TextView>(R.id.tv_builder_button).apply {
            text = buttonText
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
