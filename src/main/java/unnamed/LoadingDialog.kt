package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.evlania.slide.R

/**
 * A spinner shown while a service starts or stops.
 */
class LoadingDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_loading, container, false)

    // SlideBaseActivity reuses one instance: it is added at once, so a show while it is up does
    // nothing.
    override fun show(manager: FragmentManager, tag: String?) {
        if (!isAdded) showNow(manager, tag)
    }
}
