/*
 * Wraps the target intent in an intent for TransActivity under the extra "intent".
 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evlania.slide.activity.TransActivity

/**
 * Starts the target through TransActivity, which passes on the "bundle" options.
 */
class LaunchHelper {
    fun startActivity(context: Context, intent: Intent, options: Bundle? = null) {
        val trans = Intent(context, TransActivity::class.java)
        trans.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        trans.putExtra("intent", intent)
        if (options != null) {
            trans.putExtra("bundle", options)
        }
        context.startActivity(trans)
    }
}
