/*
 * Shows an AlertDialog, built by a bottom sheet fragment, that holds an app chooser with a title,
 * a select-all checkbox and a list of apps. Callers should call setAppList, setTitle and
 * setSelectAll before the dialog is created, because onCreateDialog reads those fields once. The
 * list adapter is built later in a posted runnable and stored in the adapter field. The checkbox
 * forwards its state through that field, so toggling it before the runnable runs, or with no list
 * set, does nothing.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlania.slide.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evlania.slide.model.AppInfo

class AppChooseDialogFragment : BottomSheetDialogFragment() {

    lateinit var contentView: View

    private var appList: List<AppInfo>? = null
    private var title: String = ""
    var adapter: AppChooseAdapter? = null
    private var selectAll = false

    fun setAppList(list: List<AppInfo>) {
        appList = list
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setSelectAll(selectAll: Boolean) {
        this.selectAll = selectAll
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        contentView = LayoutInflater.from(context).inflate(
            R.layout.dialog_choose_app, null
        )
        if(appList != null) {
            val rv = contentView.findViewById<RecyclerView>(R.id.rv_app_choose_list)
            // The layout manager and adapter are attached in a runnable queued on the view, not
            // during this call, so adapter stays null until it runs.
            rv.post {
                rv.layoutManager = LinearLayoutManager(requireContext())
                val adapter = AppChooseAdapter(appList!!, requireContext(), selectAll)
                // Publishes the adapter to the field that the select-all listener reads.
                this@AppChooseDialogFragment.adapter = adapter
                rv.adapter = adapter
            }
        }
        contentView.findViewById<CheckBox>(R.id.cb_select_all).setOnCheckedChangeListener { _, checked ->
            adapter?.setAllSelected(checked) }
        contentView.findViewById<TextView>(R.id.tv_app_choose_title)
            .setText(title)
        return AlertDialog.Builder(requireActivity())
            .setView(contentView)
            .create()
    }
}
