/*
 * Handles any broadcast it is given without reading the intent, and only after both AliveChecker
 * gates pass does it initialise WindowHelper with the context and start FloatWindowService when
 * AppSettings.checkAlive reports true.
 */
package com.evlania.slide.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evlania.slide.service.FloatWindowService
import unnamed.AliveChecker
import unnamed.AppSettings
import unnamed.WindowHelper

class AliveReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (AliveChecker.canRestart(context)) {
            if (AliveChecker.isAllowed(context)) {
                WindowHelper.initContext(context)

                // 重启浮窗
                AppSettings.checkAlive(context) {
                    // A false result leaves the service unstarted.
                    if (it) {
                        FloatWindowService.startChecked(context, true)
                    }
                }
            }
        }
    }
}
