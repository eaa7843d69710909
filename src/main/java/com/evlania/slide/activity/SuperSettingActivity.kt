/*
 * Shows a screen of switches, a slider and a three-way radio group, each tied to one AppConfig
 * field. onCreate inflates the layout and then calls initSettings. initSettings first copies the
 * stored values into the views and then attaches listeners that write every change straight back
 * to AppConfig. The views are looked up lazily, so none may be touched before setContentView has
 * run.
 */
package com.evlania.slide.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.hzuilib.view.CommonSlideItemView
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import unnamed.AppSelectDialog
import unnamed.AppSettings

class SuperSettingActivity : SlideBaseActivity() {

    /**
     * Each lazy lookup runs on first access and then reuses the found view.
     */
    private val containerPauseSetting: CommonSettingView by lazy {
        findViewById(R.id.st_container_pause)
    }
    private val adviceInstallSetting: CommonSettingView by lazy {
        findViewById(R.id.st_ad_install)
    }
    private val adviceConnectSetting: CommonSettingView by lazy {
        findViewById(R.id.st_ad_connect)
    }
    private val pauseTimeView: CommonSlideItemView by lazy {
        findViewById(R.id.sv_container_pause_time)
    }

    private val verbGroup: RadioGroup by lazy {
        findViewById(R.id.verb_group)
    }
    private val verbCloseButton: RadioButton by lazy {
        findViewById(R.id.verb_close)
    }
    private val verbMode1Button: RadioButton by lazy {
        findViewById(R.id.verb_mode1)
    }
    private val verbMode2Button: RadioButton by lazy {
        findViewById(R.id.verb_mode2)
    }
    @SuppressLint("SetTextI18n")
    private fun initSettings() {
        pauseTimeView.setProgress(
            AppConfig.containerPauseTime
        )

        // Mode 0, 1 or 2 checks exactly one button; any other stored value leaves all three
        // unchecked.
        verbCloseButton.isChecked = AppConfig.vibrateMode == 0
        verbMode1Button.isChecked = AppConfig.vibrateMode == 1
        verbMode2Button.isChecked = AppConfig.vibrateMode == 2
        containerPauseSetting.setChecked(AppConfig.containerPause)

        // Listeners are attached only after the initial state is set, so filling in stored values
        // does not write them back.
        verbGroup.setOnCheckedChangeListener { group, checkId ->
            handleVibrateMode(group,checkId)
        }

        pauseTimeView.setOnProgressChanged {
            AppConfig.containerPauseTime = it
        }
        containerPauseSetting.setOnItemCheckedListener {
            AppConfig.containerPause = it
        }

        adviceInstallSetting.setChecked(AppConfig.adviceInstall)
        adviceInstallSetting.setOnItemCheckedListener {
            AppConfig.adviceInstall = it
        }

        adviceConnectSetting.setChecked(AppConfig.adviceConnect)
        adviceConnectSetting.setOnItemCheckedListener {
            AppConfig.adviceConnect = it
            // Switching on opens a picker over the lists of all appMap entries merged together;
            // toSet drops an app listed under several keys, so it appears once.
            if(it){
                //选择重要推荐的app
                val apps = AppSettings.appMap
                    .flatMap { entry -> entry.value }
                    .toSet()
                    .toList()
                val appSelectDialog = AppSelectDialog()
                appSelectDialog.setApps(apps)
                appSelectDialog.show(supportFragmentManager,"selectApp")
                // A pick stores the package name, shows the app's name as the tip and closes the
                // dialog.
                appSelectDialog.setOnAppSelected {
                    AppConfig.radioApp = it.packageName
                    adviceConnectSetting.setTips(it.name)
                    appSelectDialog.dismiss()
                }
            }else{
                // The empty string marks that no app is chosen.
                AppConfig.radioApp = ""
                adviceConnectSetting.setTips("")
            }
        }
    }

    private companion object{
        /**
         * Maps the checked button id to mode 0–2; any other id leaves the mode unchanged.
         */
        private fun handleVibrateMode(group: RadioGroup,checkId:Int){
            when(checkId){
                R.id.verb_close ->{
                    AppConfig.vibrateMode = 0
                }
                R.id.verb_mode1 ->{
                    AppConfig.vibrateMode = 1
                }
                R.id.verb_mode2 ->{
                    AppConfig.vibrateMode = 2
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_setting)
        initSettings()
    }
}
