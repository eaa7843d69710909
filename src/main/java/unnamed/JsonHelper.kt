/*
 * One shared Gson for the app, used directly or through toJson.
 */
package unnamed

import com.google.gson.Gson

object JsonHelper {
    private val gson = Gson()

    fun instance(): Gson = gson

    fun toJson(src: Any?): String = gson.toJson(src)
}
