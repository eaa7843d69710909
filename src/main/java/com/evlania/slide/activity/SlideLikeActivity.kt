/*
 * Settings screen for three slide-like zones: top, middle and bottom. Each switch starts from
 * SlideSpec and shows its shortcut chooser only while it is on. Each toggle writes one bit of the
 * AppConfig.slideLike bitmask and logs an analytics event. The custom path row opens
 * CustomPathActivity only while FloatWindowService is running, and otherwise shows a toast.
 */
package com.evlania.slide.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.core.view.isVisible

import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.scale_module.CommonScaleContainer
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import com.evlania.slide.service.FloatWindowService
import com.evlania.slide.util.SlideSpec
import com.evlania.slide.view.ChooseShortCutView

import unnamed.Analytics
import unnamed.setOnViewClick

class SlideLikeActivity : SlideBaseActivity() {

    /**
     * These lazy lookups resolve on first access, so they must not be touched before
     * setContentView in onCreate.
     */
    private val topSetting by lazy {
        findViewById<CommonSettingView>(R.id.st_short_top)
    }
    private val middleSetting by lazy {
        findViewById<CommonSettingView>(R.id.st_short_middle)
    }
    private val bottomSetting by lazy {
        findViewById<CommonSettingView>(R.id.st_short_bottom)
    }

    private val topChooser by lazy {
        findViewById<ChooseShortCutView>(R.id.csv_short_top)
    }
    private val middleChooser by lazy {
        findViewById<ChooseShortCutView>(R.id.csv_short_middle)
    }
    private val bottomChooser by lazy {
        findViewById<ChooseShortCutView>(R.id.csv_short_bottom)
    }
    private val customPathContainer by lazy {
        findViewById<CommonScaleContainer>(R.id.shortcut_custom_path)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slide_like)
        bindSettings()
    }

    private fun bindSettings() {
        // Initial states are read from SlideSpec, while changes are written to
        // AppConfig.slideLike.
        val enableTop = SlideSpec.slideLikeTop
        val enableMiddle = SlideSpec.slideLikeMiddle
        val enableBottom = SlideSpec.slideLikeBottom

        topSetting.setChecked(enableTop)
        middleSetting.setChecked(enableMiddle)
        bottomSetting.setChecked(enableBottom)

        topChooser.isVisible = enableTop
        middleChooser.isVisible = enableMiddle
        bottomChooser.isVisible = enableBottom

        // The bits are 1 for top, 2 for middle and 4 for bottom, so all three on gives 7.
        topSetting.setOnItemCheckedListener {
            updateSlideLike(it, 1)
            topChooser.isVisible = it
        }
        middleSetting.setOnItemCheckedListener {
            updateSlideLike(it, 2)
            middleChooser.isVisible = it
        }
        bottomSetting.setOnItemCheckedListener {
            updateSlideLike(it, 4)
            bottomChooser.isVisible = it
        }

        customPathContainer.setOnViewClick {
            openCustomPath()
        }
    }

    fun openCustomPath() {
        if (!FloatWindowService.isRunning()) {
            Toast.makeText(mContext, getString(R.string.open_server), Toast.LENGTH_SHORT).show()
        } else {
            startActivity(Intent(this, CustomPathActivity::class.java))
        }
    }

    /**
     * Selecting ORs the bit in, and deselecting XORs it. For example, 5 (top and bottom) with
     * bottom turned off gives 5 xor 4 = 1.
     */
    private fun updateSlideLike(select: Boolean, slideLikeIndex: Int) {
        if (select) {
            AppConfig.slideLike = AppConfig.slideLike or slideLikeIndex
        } else {
            AppConfig.slideLike = AppConfig.slideLike xor slideLikeIndex
        }
        Analytics.logEvent("modify_slide_spec")
    }
}
