package unnamed

import android.content.Context

object AppInitializer {
    /**
     * Sets the launch helper, without which AppSettings.launchApp starts nothing.
     */
    fun init(context: Context) {
        AppSettings.setHelper(LaunchHelper())
    }
}
