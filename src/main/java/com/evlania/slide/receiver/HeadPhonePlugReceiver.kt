/*
 * Calls one static callback when a wired headset is plugged in, or when a Bluetooth headset
 * connection change leaves the headset profile connected. register creates the shared receiver for
 * both actions and registers it on first use, and on every call it replaces the callback.
 * unregister removes the receiver and clears the callback.
 */
package com.evlania.slide.receiver

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class HeadPhonePlugReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                // The intent's own state extra is not read; the adapter's overall headset profile
                // state is checked instead. So a change on one headset still fires the callback
                // while another headset stays connected.
                val adapter = BluetoothAdapter.getDefaultAdapter()
                // headset已连接
                if (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    // 回调
                    callback?.invoke()
                }
            }
            Intent.ACTION_HEADSET_PLUG -> {
                // The plug intent carries state 1 for plugged in and 0 for unplugged, so unplug
                // events and intents without the extra are ignored.
                if (intent.hasExtra("state")) {
                    // 插入
                    if (intent.getIntExtra("state", 0) == 1) {
                        // 回调
                        callback?.invoke()
                    }
                }
            }
        }
    }

    companion object {
        private var instance: HeadPhonePlugReceiver? = null

        private var callback: (() -> Unit)? = null

        fun register(context: Context, listener: (() -> Unit)?) {
            // 过滤器
            val intentFilter = IntentFilter()
            // 有线耳机
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
            // 蓝牙耳机
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            // One shared receiver, registered once; a repeat register only swaps the callback.
            if (instance == null) {
                instance = HeadPhonePlugReceiver()
                // 注册
                context.registerReceiver(instance, intentFilter)
            }
            // 回调
            callback = listener
        }

        fun unregister(context: Context) {
            if (instance != null) {
                context.unregisterReceiver(instance)
                instance = null
                callback = null
            }
        }
    }
}
