/*
 * Full-screen settings page with three toggles for horizontal mode. Each toggle is seeded from
 * SlideSpec, then writes through a listener object into AppConfig, so reading and writing go
 * through different objects.
 */
package com.evlania.slide.activity

import android.os.Bundle
import android.view.WindowManager

import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.slide.R
import com.evlania.slide.util.SlideSpec

class HorizontalScreenActivity : SlideBaseActivity() {

    private fun initSettings() {
        val switchSetting = findViewById<CommonSettingView>(R.id.st_horizontal_switch)
        switchSetting.setChecked(SlideSpec.horizontalSwitch)
        val lWindow = findViewById<CommonSettingView>(R.id.st_horizontal_little_window)
        lWindow.setChecked(SlideSpec.horizontalLittleWindow)
        val notice = findViewById<CommonSettingView>(R.id.st_horizontal_notice)
        notice.setChecked(SlideSpec.horizontalNotice)

        // Listeners are attached after seeding, so the setChecked calls above do not reach them.
        switchSetting.setOnItemCheckedListener(HorizontalSwitchListener)
        lWindow.setOnItemCheckedListener(HorizontalLittleWindowListener)
        notice.setOnItemCheckedListener(HorizontalNoticeListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The full-screen flag is applied before super.onCreate and setContentView build anything.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_horizontal_screen)
        initSettings()
    }
}
