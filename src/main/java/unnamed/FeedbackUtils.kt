package unnamed

import android.view.HapticFeedbackConstants
import android.view.View

object FeedbackUtils {
    /** A short haptic tick, as when the finger lands on an item. */
    fun performFeedback(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
