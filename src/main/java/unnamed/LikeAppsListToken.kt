/*
 * Gson type token that reads the liked apps asset into CustomInfo.
 */
package unnamed

import com.evlania.slide.model.CustomInfo
import com.google.gson.reflect.TypeToken

class LikeAppsListToken : TypeToken<List<CustomInfo>>()
