/*
 * Reads a whole asset as one string, and use closes the reader.
 */
package unnamed

import android.content.Context

object AssetUtils {
    fun readText(context: Context, name: String): String =
        context.assets.open(name).bufferedReader().use { it.readText() }
}
