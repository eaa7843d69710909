package unnamed

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.evlania.slide.app.ScreenConfig
import com.evlania.slide.app.SlideApplication

/** The screen-lock slots. */
object FooterAppHelper : AppSlots({ ScreenConfig.screenFastList }, { ScreenConfig.screenFastList = it }) {
    /** True for the package of an enabled keyboard. */
    fun isInputMethod(pkg: String): Boolean =
        (SlideApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .enabledInputMethodList.any { it.packageName == pkg }
}
