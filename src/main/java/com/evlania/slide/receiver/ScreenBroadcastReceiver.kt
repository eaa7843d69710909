/*
 * Forwards screen-off and user-present broadcasts to one Listener per Context, keeping one
 * receiver per Context in a companion map. register saves or replaces that Context's listener and
 * registers a receiver only if none exists for it yet. unregister removes both map entries for
 * that Context.
 */
package com.evlania.slide.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class ScreenBroadcastReceiver : BroadcastReceiver() {
    /**
     * Holds only the latest action and is read only within onReceive.
     */
    private var action: String? = null

    override fun onReceive(context: Context, intent: Intent) {
        action = intent.action
        if (Intent.ACTION_SCREEN_OFF == action) { // screen off
            // Each context has its own receiver, so a receiver notifies only its own context's
            // listener.
            for ((key, value) in listeners) {
                if (receivers[key] === this) value?.onScreenOff()
            }
        } else if (Intent.ACTION_USER_PRESENT == action) { // screen unlock
            for ((key, value) in listeners) {
                if (receivers[key] === this) value?.onUserPresent()
            }
        }
    }

    interface Listener {
        fun onScreenOff()
        fun onUserPresent()
    }

    companion object {
        /**
         * Both maps hold strong references to each Context until unregister is called with it.
         */
        private val listeners = mutableMapOf<Context, Listener?>()
        private val receivers = mutableMapOf<Context, ScreenBroadcastReceiver>()


        fun register(context: Context, listener: Listener?) {
            // 保存listener
            listeners[context] = listener

            // 过滤器
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
            intentFilter.addAction(Intent.ACTION_USER_PRESENT)

            if (receivers[context] == null) {
                receivers[context] = ScreenBroadcastReceiver()
                // 注册
                context.registerReceiver(receivers[context], intentFilter)
            }
        }

        // 取消捕获息屏广播
        fun unregister(context: Context) {
            // A Context that was never registered, or was already unregistered, is skipped, so
            // repeat calls do nothing.
            if (receivers[context] != null) {
                // 取消注册
                context.unregisterReceiver(receivers[context])
                receivers.remove(context)
                listeners.remove(context)
            }
        }
    }
}
