/*
 * Reports whether the device has vibration hardware, using the app context.
 */
package unnamed

import android.content.Context
import android.os.Vibrator
import com.evlania.hz_common_lib.app.BaseApplication

object VibrateHelper {
    fun hasVibrateMethod(): Boolean =
        (BaseApplication.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).hasVibrator()
}
