/*
 * Acts as an accessibility service that keeps its configs loaded and the enabled floating services
 * running, checking again on every accessibility event. A window-state change from any app other
 * than an input method or this app itself sends ACTION_FORCE_HIDE. The running instance is kept in
 * a static field, so other code can test whether the service is connected and trigger a global
 * back. Create and destroy register and clear the service with WindowHelper and send
 * ACTION_RELOAD_VIEW, which ScreenFloatService handles by rebuilding its views after a delay.
 */
package com.evlania.slide.service

import android.accessibilityservice.AccessibilityService
import android.annotation.SuppressLint
import android.content.Context
import android.view.accessibility.AccessibilityEvent
import com.evlania.slide.util.EdgeSpec
import com.evlania.slide.util.ScreenSpec
import com.evlania.slide.util.SlideSpec
import unnamed.ActionDispatcher
import unnamed.FooterAppHelper
import unnamed.WindowHelper

class SlideAccessibilityService : AccessibilityService() {

    companion object {

        /**
         * True from onCreate until onDestroy, while serviceInstance is set.
         */
        fun isServiceConnected() = serviceInstance != null

        @SuppressLint("StaticFieldLeak")
        private var serviceInstance: Context? = null

        /**
         * Does nothing when no instance is connected, since the safe cast gives null.
         */
        fun performBack() {
            (serviceInstance as? SlideAccessibilityService)?.performGlobalAction(
                GLOBAL_ACTION_BACK
            )
        }

    }

    /**
     * Spec loading and service restarts run on every event, before the slideSwitch check, so they
     * still happen while the letter slide is off. Any Throwable is printed and stops here.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        try {
            initSpecsAndServices()
            if (!SlideSpec.slideSwitch) return
            // A null event gives an empty package and a null type, so nothing is sent.
            val pkg = event?.packageName?.toString() ?: ""
            val eventType = event?.eventType
            val isSelfApp = pkg == "com.evlania.slide"
            val isInputMethod = FooterAppHelper.isInputMethod(pkg)
            if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && !isInputMethod
                && !isSelfApp
            ) {
                ActionDispatcher.sendAction("ACTION_FORCE_HIDE")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onInterrupt() {

    }

    override fun onCreate() {
        // The instance is stored before ACTION_RELOAD_VIEW goes out, so receivers see the service
        // as connected.
        serviceInstance = this
        WindowHelper.initContext(applicationContext)
        WindowHelper.setAccessibilityService(this)

        ActionDispatcher.sendAction("ACTION_RELOAD_VIEW")
        try {
            initSpecsAndServices()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onCreate()
    }

    override fun onDestroy() {
        serviceInstance = null
        WindowHelper.setAccessibilityService(null)
        ActionDispatcher.sendAction("ACTION_RELOAD_VIEW")
        super.onDestroy()
    }

    /**
     * Loads each config once. Then, if any enabled service is not running, a single permission
     * check covers all three starts.
     */
    fun initSpecsAndServices() {
        if (!SlideSpec.haveInit) {
            SlideSpec.initConfig()
        }
        if (!ScreenSpec.haveInit) {
            ScreenSpec.initConfig()
        }
        if (!EdgeSpec.haveInit) {
            EdgeSpec.initConfig()
        }
        if (SlideSpec.slideSwitch && !FloatWindowService
                .isRunning()
            || SlideSpec.edgeSwitch && !EdgeSlideService
                .isServiceRunning()
            || SlideSpec.screenSwitch && !ScreenFloatService
                .isServiceRunning()
        ) {
            FooterAppHelper.checkPermission(
                this
            ) {
                // The state is checked again in the callback, since it may have changed.
                // Permission is already granted, so the edge and screen starts skip their check
                // (false); the letter slide loads the app list before it starts (true).
                if (it) {
                    if (SlideSpec.slideSwitch && !FloatWindowService.isRunning()) {
                        FloatWindowService.startChecked(
                            this,
                            true
                        )
                    }
                    if (SlideSpec.edgeSwitch && !EdgeSlideService
                            .isServiceRunning()
                    ) {
                        EdgeSlideService
                            .startWithPermissionCheck(
                                this,
                                false
                            )
                    }
                    if (SlideSpec.screenSwitch && !ScreenFloatService
                            .isServiceRunning()
                    ) {
                        ScreenFloatService
                            .requestStart(
                                this,
                                false
                            )
                    }
                }
            }
        }
    }
}
