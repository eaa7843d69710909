/*
 * register keeps each receiver in a map keyed by the Context it was registered with, and
 * unregister needs that same Context to remove them all. The four typealiases are other names for
 * this object. track, logEvent, dispatch and sendAction only forward to send.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evlania.hz_common_lib.app.BaseApplication
import com.evlania.slide.service.ActionReceiver

typealias ActionDispatcher = Analytics
typealias Broadcaster = Analytics
typealias ReceiverRegistry = Analytics
typealias ReceiverWrapper = Analytics

fun interface IntentHandler {
    fun onReceive(intent: Intent)
}

abstract class BroadcastListener : IntentHandler

fun ActionReceiver.withActionFilter(): BroadcastReceiver = Analytics.wrap { onActionReceive(it) }

/**
 * The in-app action channel: named actions with extras, from the screens to the services, carried
 * over LocalBroadcastManager under one transport action. Listeners see the sent name as the action.
 */
object Analytics {
    private const val CHANNEL = "com.evlania.slide.ACTION_CHANNEL"
    private const val NAME = "channel_action_name"
    /**
     * Holds each Context until unregister is called with it.
     */
    private val receivers = HashMap<Context, MutableList<BroadcastReceiver>>()

    fun send(action: String, extras: Map<String, Any?> = emptyMap()) {
        // bundleOf accepts only values a Bundle can store and throws IllegalArgumentException on
        // any other type.
        val intent = Intent(CHANNEL).putExtras(bundleOf(*extras.toList().toTypedArray()))
        // This is set after the extras, so a caller's extra under the same key is overwritten.
        intent.putExtra(NAME, action)
        LocalBroadcastManager.getInstance(BaseApplication.context).sendBroadcast(intent)
    }

    fun track(action: String, extras: Map<String, Any?> = emptyMap()) = send(action, extras)
    fun logEvent(action: String, extras: Map<String, Any?> = emptyMap()) = send(action, extras)
    fun dispatch(action: String, extras: Map<String, Any?> = emptyMap()) = send(action, extras)
    fun sendAction(action: String, extras: Map<String, Any?> = emptyMap()) = send(action, extras)

    fun wrap(handler: IntentHandler): BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A copy is changed, so the delivered intent keeps its transport action; a missing
            // name gives a null action.
            handler.onReceive(Intent(intent).setAction(intent.getStringExtra(NAME)))
        }
    }

    fun register(context: Context, receiver: BroadcastReceiver) {
        receivers.getOrPut(context) { ArrayList() }.add(receiver)
        // Every receiver listens to the one transport action and filters nothing further.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(CHANNEL))
    }

    fun register(context: Context, listeners: List<BroadcastListener>) {
        listeners.forEach { register(context, wrap(it)) }
    }

    fun unregister(context: Context) {
        receivers.remove(context)?.forEach {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(it)
        }
    }
}
