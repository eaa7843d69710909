/*
 * Relays package install, replace and removal broadcasts to a single static Callback through one
 * shared receiver registered at runtime. register stores the callback and registers the receiver
 * only on first use. unregister drops both the receiver and the callback, so register must be
 * called again before further events arrive.
 */
package com.evlania.slide.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class AppInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // 回调
        listener?.onBroadcast()
        // By this point onBroadcast has already fired for every action. Only ACTION_PACKAGE_ADDED
        // goes on to onPackageChanged, and its argument is the full data URI string such as
        // "package:com.example.app", not a bare package name.
        if (Intent.ACTION_PACKAGE_ADDED == intent.action) {
            // 获取安装应用包名
            intent.dataString?.let {
                // 回调
                listener?.onPackageChanged(it)
            }
        }
    }

    companion object {
        private var instance: AppInstallReceiver? = null
        private var listener: Callback? = null

        // 注册
        fun register(context: Context, cb: Callback?) {
            listener = cb

            // 过滤器
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            intentFilter.addDataScheme("package")
            // Registered once; a repeat register only swaps the listener.
            if (instance == null) {
                instance = AppInstallReceiver()
                // 注册
                context.registerReceiver(instance, intentFilter)
            }
        }

        // 取消
        fun unregister(context: Context) {
            if (instance != null) {
                context.unregisterReceiver(instance)
                instance = null
                listener = null
            }
        }
    }

    // 回调
    interface Callback {
        // app的安装
        fun onPackageChanged(name: String)

        // 每个广播都来的一下(具体看回调者自己)
        fun onBroadcast()
    }
}
