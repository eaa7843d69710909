/*
 * Gson type token that reloads saved custom paths as CustomInfo lists.
 */
package unnamed

import com.evlania.slide.model.CustomInfo
import com.google.gson.reflect.TypeToken

class CustomInfoListReloadToken : TypeToken<List<CustomInfo>>()
