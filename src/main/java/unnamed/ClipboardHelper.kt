package unnamed

import android.content.ClipboardManager

/**
 * Holds the application's ClipboardManager, set once at start.
 */
object ClipboardHelper {
    private lateinit var manager: ClipboardManager

    fun init(clipboardManager: ClipboardManager) {
        manager = clipboardManager
    }

    fun clipboardManager(): ClipboardManager = manager
}
