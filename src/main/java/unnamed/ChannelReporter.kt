package unnamed

import android.util.Log

/**
 * Plain stand-in: no analytics service is used. The channel is only logged.
 */
object ChannelReporter {
    fun report(channel: String) {
        Log.i("ChannelReporter", "channel: $channel")
    }
}
