/*
 * Queries the usage stats service for events between begin and end and keeps the last foreground
 * event it finds. Without usage access, the query returns no events.
 */
package unnamed

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import com.evlania.hz_common_lib.app.BaseApplication

object UsageStatsHelper {
    class LastEvent(val component: ComponentName, val timeStamp: Long)

    /**
     * The last activity moved to the foreground between begin and end, or null when there is none.
     */
    fun queryLastEvent(begin: Long, end: Long): LastEvent? {
        val manager = BaseApplication.context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val events = manager.queryEvents(begin, end) ?: return null
        /**
         * One Event object is refilled at each step, so its values are copied into a new LastEvent
         * right away.
         */
        val event = UsageEvents.Event()
        var last: LastEvent? = null
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            // Events come in time order, so the last match is the latest one; events without a
            // class name are skipped.
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND && event.className != null) {
                last = LastEvent(ComponentName(event.packageName, event.className), event.timeStamp)
            }
        }
        return last
    }
}
