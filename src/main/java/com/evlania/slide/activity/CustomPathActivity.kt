/*
 * Lists the user's custom path entries, which are stored as a JSON string in
 * AppConfig.customInfoList. It also toggles SlideSpec.showPathTool and opens PathDetailActivity to
 * add an entry. One mutable list instance is shared with the adapter: loading refills it in place
 * and notifies the adapter, and deleting removes an item by position and writes the whole list
 * back as JSON. The list is reloaded in onResume, so entries added on the detail screen appear on
 * return.
 */
package com.evlania.slide.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlania.hzuilib.view.CommonSettingView
import com.google.gson.reflect.TypeToken
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import com.evlania.slide.model.CustomInfo
import com.evlania.slide.util.SlideSpec
import unnamed.Analytics
import unnamed.ConfirmDialog
import unnamed.CustomInfoAdapter
import unnamed.JsonHelper
import unnamed.setOnViewClick

class CustomPathActivity : SlideBaseActivity() {
    private val pathToolSetting by lazy {
        findViewById<CommonSettingView>(R.id.st_path_tool)
    }

    private val addDetailView by lazy {
        findViewById<View>(R.id.tv_add_detail)
    }

    private val appRecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv_custom_app_list)
    }

    /**
     * Stays null during the first loadCustomList in onCreate, so that call skips the notify.
     */
    private var adapter: CustomInfoAdapter? = null
    /**
     * Assigned in onCreate before any use; this same instance is handed to the adapter, so it is
     * refilled in place and never reassigned.
     */
    private lateinit var list: MutableList<CustomInfo>

    private fun initViews() {
        pathToolSetting.isChecked = SlideSpec.showPathTool
        pathToolSetting.setOnItemCheckedListener {
            SlideSpec.showPathTool = it
            Analytics.track("ACTION_PATH_TOOL_SHOW", mapOf("show" to it))
        }
        addDetailView.setOnViewClick {
            val intent = Intent(mActivity, PathDetailActivity::class.java)
            startActivity(intent)
        }
        adapter = CustomInfoAdapter(this, list)
        appRecyclerView.layoutManager = LinearLayoutManager(this)
        appRecyclerView.adapter = adapter
        // The callback receives the adapter position of the row to delete.
        adapter?.setOnDeleteRequest {
            val dialog = ConfirmDialog()
            dialog.setMessage(getString(R.string.delete_confirm))
            dialog.setOnConfirm {
                // Removing from the shared list and then notifying the removal keeps the adapter
                // consistent; the stored JSON is rewritten only after the list changes.
                list.removeAt(it)
                adapter?.notifyItemRemoved(it)
                AppConfig.customInfoList = JsonHelper.toJson(list)
            }
            dialog.show(supportFragmentManager, "SlideConfirmDialog")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = mutableListOf()
        setContentView(R.layout.activity_custom_path)
        loadCustomList()
        initViews()
    }

    private fun loadCustomList() {
        // Any parse failure clears the stored value, so the bad data is dropped and the screen
        // shows an empty list.
        val all: MutableList<CustomInfo> = try {
            val data = AppConfig.customInfoList
            if (data.isNullOrEmpty()) mutableListOf()
            else {
                // The TypeToken subclass supplies the full generic type, which erasure would
                // otherwise lose.
                JsonHelper.instance().fromJson<MutableList<CustomInfo>>(data, CustomInfoListType().type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppConfig.customInfoList = ""
            mutableListOf()
        }
        // Clearing and refilling keeps the adapter's reference valid.
        list.clear()
        list.addAll(all)
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        loadCustomList()
    }

    /**
     * Subclassing captures List<CustomInfo> at runtime so Gson can build CustomInfo elements.
     */
    private class CustomInfoListType : TypeToken<List<CustomInfo>>()
}
