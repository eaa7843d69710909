package unnamed

import com.evlania.slide.R
import com.evlania.slide.app.SlideApplication

/**
 * The text the about page shares through the system share sheet.
 */
object ShareContent {
    fun shareText(): String = SlideApplication.getContext().getString(R.string.share_text)
}
