package unnamed

import android.accessibilityservice.AccessibilityService
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.evlania.hz_common_lib.app.BaseApplication

/**
 * The overlay window manager. While the accessibility service is connected its windows are
 * accessibility overlays added through the service; otherwise application overlays.
 */
@SuppressLint("StaticFieldLeak")
object WindowHelper {
    private var appContext: Context? = null
    private var accessibilityService: AccessibilityService? = null

    fun initContext(context: Context) {
        appContext = context.applicationContext
    }

    fun setAccessibilityService(service: AccessibilityService?) {
        accessibilityService = service
    }

    private fun windowManager(): WindowManager {
        val context: Context = accessibilityService ?: appContext ?: BaseApplication.context
        return context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    @Suppress("DEPRECATION")
    fun createParams(
        touchable: Boolean = false,
        focusable: Boolean = false,
        fullScreen: Boolean = false,
        layoutNoLimits: Boolean = false,
        inScreen: Boolean = false
    ): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams()
        params.type = when {
            accessibilityService != null -> WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else -> WindowManager.LayoutParams.TYPE_PHONE
        }
        params.format = PixelFormat.TRANSLUCENT
        var flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
        if (!touchable) flags = flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        if (!focusable) flags = flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        if (fullScreen) {
            flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        }
        if (layoutNoLimits) flags = flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        if (inScreen) flags = flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        params.flags = flags
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        return params
    }

    /**
     * A draggable window may be moved past the screen edges, so it lays out without limits.
     */
    fun createLayoutParams(
        touchable: Boolean,
        inScreen: Boolean,
        draggable: Boolean = false
    ): WindowManager.LayoutParams =
        createParams(touchable, layoutNoLimits = draggable, inScreen = inScreen)

    fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null || params == null) return
        windowManager().addView(view, params)
    }

    fun removeView(view: View?) {
        if (view == null) return
        windowManager().removeView(view)
    }

    /**
     * A window not shown just keeps its params (callers change them in place) for its next addView.
     */
    fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null || params == null || view.parent == null) return
        windowManager().updateViewLayout(view, params)
    }

    /**
     * The action after which overlay windows are taken down and added again with new params.
     */
    fun lockActionName(): String = "ACTION_WINDOW_LOCK"
}
