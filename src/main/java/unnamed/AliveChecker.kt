package unnamed

import android.content.Context
import com.evlania.slide.app.AppConfig

/**
 * Gates AliveReceiver's restart of the slide strip.
 */
object AliveChecker {

    /** The user has the slide switched on, so its service should be kept alive. */
    fun canRestart(context: Context): Boolean = AppConfig.slideSwitch

    /** The strip is an overlay window, so it may only come back with overlay access. */
    fun isAllowed(context: Context): Boolean = PermissionStatus.canDrawOverlays(context)
}
