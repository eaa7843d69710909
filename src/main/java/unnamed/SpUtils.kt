/*
 * Typed get and put calls on one private preferences file. Each put uses apply, so a get right
 * after it sees the new value in memory while the write to disk may still be pending.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

object SpUtils {
    private const val FILE = "slide_config"

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Reading a key that was stored with a different type throws ClassCastException.
     */
    fun getBoolean(context: Context, key: String, default: Boolean) = sp(context).getBoolean(key, default)
    fun putBoolean(context: Context, key: String, value: Boolean) = sp(context).edit().putBoolean(key, value).apply()
    fun getInt(context: Context, key: String, default: Int) = sp(context).getInt(key, default)
    fun putInt(context: Context, key: String, value: Int) = sp(context).edit().putInt(key, value).apply()
    fun getFloat(context: Context, key: String, default: Float) = sp(context).getFloat(key, default)
    fun putFloat(context: Context, key: String, value: Float) = sp(context).edit().putFloat(key, value).apply()
    /**
     * A stored null falls back to the given default, so the result is never null.
     */
    fun getString(context: Context, key: String, default: String): String = sp(context).getString(key, default) ?: default
    fun putString(context: Context, key: String, value: String) = sp(context).edit().putString(key, value).apply()
}
