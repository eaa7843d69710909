/*
 * Queues a block to run later on the main thread, from any thread.
 */
package unnamed

import android.os.Handler
import android.os.Looper

object MainThread {
    private val handler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        handler.post(block)
    }
}
