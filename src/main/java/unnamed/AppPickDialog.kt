/*
 * Shows the apps given to setApps in a vertical list that is built once, when the view is created,
 * so setApps must come before the dialog is shown. setOnAppSelected is another name for
 * setOnAppPickListener, and AppSelectDialog another name for the class. The list and the listener
 * are plain fields and are not kept if the fragment is recreated.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.R
import com.evlania.slide.model.AppInfo

typealias AppSelectDialog = AppPickDialog

/**
 * A list of apps; a tap on a row hands that app to the pick listener and closes the dialog.
 */
open class AppPickDialog : DialogFragment() {
    private var apps: List<AppInfo> = emptyList()
    private var onAppPick: ((AppInfo) -> Unit)? = null

    fun setApps(apps: List<AppInfo>) {
        this.apps = apps
    }

    fun setOnAppPickListener(listener: (AppInfo) -> Unit) {
        onAppPick = listener
    }

    fun setOnAppSelected(listener: (AppInfo) -> Unit) = setOnAppPickListener(listener)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_app_pick, container, false)
        val list = view.findViewById<RecyclerView>(R.id.rv_app_pick)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = AppListAdapter(apps, requireContext()).apply {
            // The pick is handed on before the dialog closes.
            onItemClick = {
                onAppPick?.invoke(it)
                dismiss()
            }
        }
        return view
    }
}
