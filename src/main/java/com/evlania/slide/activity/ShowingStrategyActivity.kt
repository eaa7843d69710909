/*
 * Screen for the slide display settings. It has two rows that open an app picker and a switch for
 * showing the slide everywhere. Both rows refuse to open unless FloatWindowService is running.
 * Each builds one deduplicated app list from every list in AppSettings.appMap. The two pickers
 * differ only in their select-all flag and title. The switch can be turned on only when usage
 * access is granted; otherwise it shows a prompt to open settings and flips itself back off.
 */
package com.evlania.slide.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import com.evlania.slide.service.FloatWindowService

import unnamed.AppChooseDialogFragment
import unnamed.AppSettings
import unnamed.Analytics
import unnamed.DialogBuilder
import unnamed.DialogHelper
import unnamed.PermissionStatus
import unnamed.setOnViewClick

class ShowingStrategyActivity : SlideBaseActivity() {
    private val slideBlockView by lazy {
        findViewById<CommonSettingView>(R.id.st_slide_block)
    }

    private val slideShowView by lazy {
        findViewById<CommonSettingView>(R.id.st_slide_show)
    }


    private val slideAllShowSwitch by lazy {
        findViewById<CommonSettingView>(R.id.st_slide_show_switch)
    }


    @SuppressLint("SetTextI18n")
    private fun bindSettingClicks() {
        slideShowView.setOnViewClick {
            if (!FloatWindowService.isRunning()) {
                Toast.makeText(mContext, getString(R.string.open_server), Toast.LENGTH_SHORT)
                    .show()
                return@setOnViewClick
            }
            // Merges all lists in appMap and drops duplicates in first-seen order, e.g. [[a, b],
            // [b, c]] becomes [a, b, c].
            val apps = AppSettings.appMap.values
                .toList()
                .flatten()
            val flattenApps = apps.toSet().toList()
            val dlg = AppChooseDialogFragment()
            dlg.setAppList(flattenApps)
            // This picker starts with nothing selected, while the block picker below starts with
            // everything selected.
            dlg.setSelectAll(false)
            dlg.setTitle(mContext.getString(R.string.block_text))
            dlg.show(supportFragmentManager, "chooseDialog")
        }

        slideBlockView.setOnViewClick {
            if (!FloatWindowService.isRunning()) {
                Toast.makeText(mContext, getString(R.string.open_server), Toast.LENGTH_SHORT)
                    .show()
                return@setOnViewClick
            }
            val apps = AppSettings.appMap.values
                .toList()
                .flatten()
            val flattenApps = apps.toSet().toList()
            val dlg = AppChooseDialogFragment()
            dlg.setAppList(flattenApps)
            dlg.setSelectAll(true)
            dlg.setTitle(mContext.getString(R.string.hide_msg))
            dlg.show(supportFragmentManager, "chooseDialog")
        }

        // 初始化开关状态和点击事件监听
        slideAllShowSwitch.setChecked(AppConfig.slideAllShow)
        // When switching on without usage access, it returns before saving, so AppConfig and
        // analytics keep the previous off state. Turning the switch off is always saved.
        slideAllShowSwitch.setOnItemCheckedListener { isChecked ->
            if (isChecked) {
                // 检查权限
                if (!PermissionStatus.hasUsageAccess(this)) {
                    // 显示权限提示弹窗
                    showUsageAccessDialog()
                    // 关闭开关，直到权限开启
                    slideAllShowSwitch.setChecked(false)
                    return@setOnItemCheckedListener
                }
            }
            // The value is saved before the analytics event, and only after the permission check
            // has passed.
            AppConfig.apply { slideAllShow = isChecked }
            Analytics.track("ACTION_SLIDE_ALL_SHOW", mapOf("switch" to isChecked))
        }
    }

    private fun showUsageAccessDialog() {
        // The dialog's action opens the usage access settings screen; the switch stays off until
        // the user turns it on again.
        DialogHelper.show(this, DialogBuilder::class.java) {
            it.setTitle(getString(R.string.open_usage))
            it.setAction {
                // 前往设置界面开启权限
                startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 2)
            }
            it.setButtonText(getString(R.string.to_open))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_showing_strategy)
        bindSettingClicks()
    }
}
