/*
 * Settings screen with two switches backed by AppConfig. The install switch only saves its state.
 * Turning the connect switch on opens a picker of every app across the AppSettings.appMap groups,
 * with duplicates removed. The picked app's package is saved to radioApp and its name is shown as
 * the switch tip. Turning it off clears both.
 */
package com.evlania.slide.activity

import android.annotation.SuppressLint
import android.os.Bundle
import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import com.evlania.slide.model.AppInfo
import unnamed.AppPickDialog
import unnamed.AppSettings

class SlideAdviceActivity : SlideBaseActivity() {
    /**
     * Saves the switch state only.
     */
    object InstallCheckListener: (Boolean) -> Unit {
        override fun invoke(status: Boolean) {
            AppConfig.adviceInstall = status
        }
    }


    @SuppressLint("SetTextI18n")
    private fun initViews() {
        findViewById<CommonSettingView>(R.id.st_ad_install).setChecked(AppConfig.adviceInstall)
        findViewById<CommonSettingView>(R.id.st_ad_install).setOnItemCheckedListener(
            InstallCheckListener)
        findViewById<CommonSettingView>(R.id.st_ad_connect).setChecked(AppConfig.adviceConnect)
        findViewById<CommonSettingView>(R.id.st_ad_connect).setOnItemCheckedListener {
            AppConfig.adviceConnect = it
            if (it) {
                // 如果选中，则弹出应用选择对话框
                val allGroups = AppSettings.appMap
                val allItems = mutableListOf<AppInfo>().apply {
                    allGroups.values.forEach { addAll(it) }
                }
                // toSet removes duplicates using AppInfo equality and keeps first-seen order, so
                // an app listed in several groups appears once.
                val uniqueItems = allItems.toSet().toList()
                val dialog = AppPickDialog().apply {
                    setApps(uniqueItems)
                }
                dialog.show(supportFragmentManager, "selectApp")

                // If the dialog closes without a pick, adviceConnect stays true and radioApp keeps
                // its previous value.
                dialog.setOnAppPickListener {
                    AppConfig.radioApp = it.packageName
                    findViewById<CommonSettingView>(R.id.st_ad_connect)
                        .setTips(it.name)
                    dialog.dismiss()
                }
            } else {
                AppConfig.radioApp = ""
                findViewById<CommonSettingView>(R.id.st_ad_connect)
                    .setTips("")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slide_advice)
        initViews()
    }


}
