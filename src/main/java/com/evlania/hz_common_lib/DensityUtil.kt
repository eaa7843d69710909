/*
 * Converts dp to pixels and reads screen size, orientation and status bar height from the display
 * metrics. The one-argument dip2px uses a cached density, which starts from the system resources
 * and is replaced by init. The context overload reads the density on every call.
 */
package com.evlania.hz_common_lib

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

object DensityUtil {
    private var density = Resources.getSystem().displayMetrics.density

    fun init(context: Context) {
        density = context.resources.displayMetrics.density
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    fun dip2px(dp: Float): Int = (dp * density + 0.5f).toInt()

    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Float = context.resources.displayMetrics.widthPixels.toFloat()

    fun getScreenHeight(context: Context): Float = context.resources.displayMetrics.heightPixels.toFloat()

    // The shorter screen side, whatever the orientation
    fun getFixedWidth(context: Context): Int =
        Math.min(getScreenWidth(context), getScreenHeight(context)).toInt()

    fun isHorizontalScreen(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform's own dimension by name, and gives 0 when the id is not found.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
