package unnamed

import com.evlania.slide.model.ThemeInfo
import com.evlania.slide.util.SlideSpec

/**
 * The built-in default theme, followed by the theme currently configured.
 */
class ThemeListFactory {
    fun create(): List<ThemeInfo> = listOfNotNull(ThemeInfo(), SlideSpec.generateThemeInfo())
}
