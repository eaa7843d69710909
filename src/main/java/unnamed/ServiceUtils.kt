package unnamed

import android.app.ActivityManager
import android.content.Context

object ServiceUtils {
    /**
     * True when a service of this process's package with that class name is running.
     */
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, serviceName: String?): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceName }
    }
}
