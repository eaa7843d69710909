/*
 * Registers with EventBus in onCreate and unregisters in onDestroy, so onStartEvent only runs
 * while the activity exists. A tap on the switch shows the loading dialog. It then either clears
 * the slide switch and sends the slide_stop action, or sets the switch and calls
 * FloatWindowService.startChecked. The dialog is dismissed and the card redrawn only when a
 * StartEvent arrives. Each settings row opens its screen through one map from view id to activity.
 */
package com.evlania.slide.activity

import android.content.Intent
import android.os.Bundle
import com.evlania.hzuilib.view.CommonSettingView
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import com.evlania.slide.service.FloatWindowService
import com.evlania.slide.view.SlideProcessView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.Analytics
import unnamed.AppSettings
import unnamed.PermissionStatus

/**
 * The launcher: the letter-slide switch and one entry per settings screen.
 */
class MainActivity : SlideBaseActivity() {

    /**
     * Posted by FloatWindowService after it starts and after it stops.
     */
    class StartEvent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        // The settings screens opened from here read the app list.
        AppSettings.loadApps(this, null)
        // The permission screen is opened on top, and the setup below carries on regardless.
        if (!PermissionStatus.canDrawOverlays(this)) {
            startActivity(Intent(this, RequestPermissionActivity::class.java))
        }
        // The switch follows the service's live running state; the app list loads before a start.
        findViewById<SlideProcessView>(R.id.main_slide_start).setOnProcessClick {
            showLoadingDialog()
            // The choice reads the service's state at tap time, not the state the card shows.
            if (FloatWindowService.isRunning()) {
                AppConfig.slideSwitch = false
                // Stopping is requested over the in-app action channel rather than by a direct
                // call.
                Analytics.send("slide_stop")
            } else {
                AppConfig.slideSwitch = true
                FloatWindowService.startChecked(this, true)
            }
        }
        mapOf(
            R.id.main_modify to ModifyActivity::class.java,
            R.id.main_slide_like to SlideLikeActivity::class.java,
            R.id.main_edge_slide to EdgeSlideActivity::class.java,
            R.id.main_screen_lock to ScreenLockActivity::class.java,
            R.id.main_showing_strategy to ShowingStrategyActivity::class.java,
            R.id.main_super_setting to SuperSettingActivity::class.java,
            R.id.main_little_window to LittleWindowSettingActivity::class.java,
            R.id.main_horizontal to HorizontalSettingActivity::class.java,
            R.id.main_introduce to IntroduceActivity::class.java,
            R.id.main_about to AboutActivity::class.java
        ).forEach { (id, screen) ->
            findViewById<CommonSettingView>(id).setOnItemClickListener {
                startActivity(Intent(this, screen))
            }
        }
        // Sets the card from the current service state, so it is right before any StartEvent
        // arrives.
        updateStartState()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN delivers on the UI thread, which this needs because it touches views and the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStartEvent(event: StartEvent) {
        dismissLoading()
        updateStartState()
    }

    private fun updateStartState() {
        val running = FloatWindowService.isRunning()
        val startView = findViewById<SlideProcessView>(R.id.main_slide_start)
        startView.setOpenedState(running)
        startView.setSubTitle(getString(if (running) R.string.running else R.string.un_running))
    }
}
