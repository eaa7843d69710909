/*
 * Lets the user enter or paste a launch target (name, package, activity, action, uri), checks it,
 * and stores it in a JSON list of custom entries. A first click on the run container validates the
 * fields and passes an AppInfo to AppSettings.verifyPath. The result arrives as a ResultEvent on
 * the default EventBus, which is registered from onCreate to onDestroy. A successful event sets
 * verified, locks the fields and clicks the run container again. That second pass goes through
 * saveCustomInfo, which merges the entry into AppConfig.customInfoList; the import container fills
 * the fields from clipboard JSON instead of typing.
 */
package com.evlania.slide.activity

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.evlania.scale_module.CommonScaleContainer
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import com.evlania.slide.model.AppInfo
import com.evlania.slide.model.CustomInfo
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.AppSettings
import unnamed.ClipboardHelper
import unnamed.JsonHelper
import unnamed.getClipboardText
import unnamed.setOnViewClick
import java.lang.reflect.Type

class PathDetailActivity : SlideBaseActivity() {

    /**
     * Rebuilt from the text fields on each run click and after an import; saveCustomInfo only
     * receives the copy built in the verified branch.
     */
    var currentInfo: AppInfo? = null
    /**
     * Chooses between the verify branch and the save branch of the run click listener. Every
     * ResultEvent overwrites it, so a failed result sends the next click back to verification.
     */
    var verified: Boolean = false

    /**
     * These lazy lookups resolve on first access, which must come after setContentView in
     * onCreate; bindListeners is the first caller.
     */
    private val runContainer by lazy {
        findViewById<CommonScaleContainer>(R.id.container_tool_run)
    }
    private val nameView by lazy {
        findViewById<TextView>(R.id.tv_tool_name)
    }
    private val packageView by lazy {
        findViewById<TextView>(R.id.tv_tool_pkg)
    }
    private val activityView by lazy {
        findViewById<TextView>(R.id.tv_tool_activity)
    }
    private val actionView by lazy {
        findViewById<TextView>(R.id.tv_tool_action)
    }
    private val uriView by lazy {
        findViewById<TextView>(R.id.tv_tool_uri)
    }
    private val importContainer by lazy {
        findViewById<CommonScaleContainer>(R.id.tv_tool_import)
    }
    private val stateContainer by lazy {
        // Unlike the other lookups, this one throws if the id is missing from the layout.
        findViewById<CommonScaleContainer>(R.id.container_tool_state)!!
    }
    private val runMsgView by lazy {
        findViewById<TextView>(R.id.tv_tool_run_msg)
    }
    private val stateMsgView by lazy {
        findViewById<TextView>(R.id.tv_tool_state_msg)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_path_detail)
        bindListeners()
        // Paired with the unregister in onDestroy, so this activity stops receiving ResultEvents
        // once it is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: ResultEvent) {
        verified = event.success
        if (event.success) {
            stateContainer.setContainerColor(resources.getColor(R.color.service_running))
            runMsgView.text = "Save!"
            runContainer.setContainerColor(resources.getColor(R.color.service_running))
            packageView.isEnabled = false
            activityView.isEnabled = false
            actionView.isEnabled = false
            uriView.isEnabled = false
            // verified was set true above, so this click runs the verified branch, which rebuilds
            // the AppInfo from the now disabled fields and passes it to saveCustomInfo. That
            // finishes the screen only when the entry was added; a duplicate keeps it open.
            runContainer.performClick()
            // saveCustomInfo calls finish after adding a new entry, so isFinishing shows whether
            // the forced click saved. After a duplicate it stays false and the screen remains.
            if (isFinishing) {
                Toast.makeText(this, "验证通过，已保存", Toast.LENGTH_SHORT).show()
                finish()
            }
        } else {
            stateContainer.setContainerColor(resources.getColor(R.color.service_error))
        }
        // The message is shown for both outcomes.
        stateMsgView.text = event.message
    }

    /**
     * Checks run in order: empty package, empty name, then a package unknown to AppSettings. Only
     * the first failure is toasted, so with both fields blank only the package message appears.
     */
    private fun validateInputs() : Boolean {
        val pkgName = packageView.text.toString()
        val name = nameView.text.toString()
        if (pkgName.isEmpty()) {
            Toast.makeText(mActivity, getString(R.string.pkg_null), Toast.LENGTH_SHORT).show()
            return false
        }

        if (name.isEmpty()) {
            Toast.makeText(mActivity, getString(R.string.name_null), Toast.LENGTH_SHORT).show()
            return false
        }

        //检测包名是否合法
        if (AppSettings.getAppInfoByPackage(mActivity, pkgName) == null) {
            Toast.makeText(mActivity, getString(R.string.pkg_invalied), Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    private fun bindListeners() {
        runContainer.setOnViewClick {
            // Before verification a click only validates and hands the info to
            // AppSettings.verifyPath. The custom list is written only once a successful
            // ResultEvent has set verified.
            if (!verified) {
                if (validateInputs()) {
                    currentInfo = AppInfo()
                    currentInfo?.apply {
                        name = nameView.text.toString()
                        packageName = packageView.text.toString()
                        activityName = activityView.text.toString()
                        action = actionView.text.toString()
                        uri = uriView.text.toString()
                        AppSettings.verifyPath(mActivity, this)
                    }
                }
            } else {
                // Rebuilt rather than reusing the verify-pass object, so it reflects the fields as
                // they are now; onEvent disables four fields but not nameView.
                currentInfo = AppInfo()
                currentInfo?.apply {
                    name = nameView.text.toString()
                    packageName = packageView.text.toString()
                    activityName = activityView.text.toString()
                    action = actionView.text.toString()
                    uri = uriView.text.toString()
                }

                currentInfo?.let {
                    saveCustomInfo(it)
                }

            }

        }

        importContainer.setOnViewClick {
            // Expects a JSON CustomInfo on the clipboard; a null or empty clip stops here.
            val pasteString = ClipboardHelper.clipboardManager().getClipboardText()
            if (pasteString == null || pasteString.isEmpty()) {
                Toast.makeText(mActivity, getString(R.string.parse_failed), Toast.LENGTH_SHORT)
                    .show()
                return@setOnViewClick
            }

            var info: CustomInfo? = null

            // Malformed JSON is caught and leaves info null, so it ends in the same parse-failed
            // toast as an empty clipboard.
            try {
                info = JsonHelper.instance().fromJson(pasteString, CustomInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (null == info) {
                Toast.makeText(mActivity, getString(R.string.parse_failed), Toast.LENGTH_SHORT)
                    .show()
            } else {
                nameView.text = info.name
                packageView.text = info.packageName
                // The optional fields fall back to an empty string, while name and packageName are
                // assigned as parsed.
                activityView.text = info.activityName ?: ""
                actionView.text = info.action ?: ""
                uriView.text = info.uri ?: ""
                currentInfo = AppInfo()
                // The copy into currentInfo is posted to run after this click handler returns, and
                // it reads the fields back as set above. An import does not reset verified.
                uriView.post {
                    currentInfo?.apply {
                        name = nameView.text.toString()
                        packageName = packageView.text.toString()
                        activityName = activityView.text.toString()
                        action = actionView.text.toString()
                        uri = uriView.text.toString()
                    }
                }
            }

        }
    }

    /**
     * Converts the AppInfo into a CustomInfo and loads the stored list. It appends the entry
     * unless contains reports an equal one, then writes the JSON back to AppConfig.
     */
    private fun saveCustomInfo(info: AppInfo) {
        val custom = CustomInfo().apply {
            name = info.name
            packageName = info.packageName
            activityName = info.activityName
            uri = info.uri
            action = info.action
        }

        var infoList: MutableList<CustomInfo>?

        try {
            val str: String? = AppConfig.customInfoList
            // A null or empty stored string starts a new list.
            infoList = if (str == null || str.isEmpty()) {
                ArrayList()
            } else {
                val gsonType: Type = object: TypeToken<List<CustomInfo>>(){
                }.type
                JsonHelper.instance().fromJson(str, gsonType)
            }

        } catch (e: Exception) {
            // If the stored JSON cannot be read, the setting is cleared and the save starts from
            // an empty list, so earlier entries are no longer in the list.
            e.printStackTrace()
            AppConfig.customInfoList = ""
            infoList = ArrayList()
        }

        //判断是否重复
        if (!infoList!!.contains(custom)) {
            infoList.add(custom)
            val jsonStr: String = JsonHelper.instance().toJson(infoList)
            AppConfig.customInfoList = jsonStr

            Toast.makeText(mActivity, getString(R.string.save_success), Toast.LENGTH_SHORT).show()
            finish()
        } else {
            Toast.makeText(mActivity, getString(R.string.exit_save_failed), Toast.LENGTH_SHORT)
                .show()
        }

        // Runs for both outcomes, so AppSettings receives the list with the new entry or, for a
        // duplicate, the unchanged list.
        AppSettings.saveCustomInfoList(applicationContext, infoList)
    }

    /**
     * Payload for onEvent: success picks the branch, and message fills the state text.
     */
    class ResultEvent(val success: Boolean, val message: String)
}
