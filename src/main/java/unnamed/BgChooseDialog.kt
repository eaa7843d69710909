/*
 * Reads the saved mode to check one radio button, and writes AppConfig.imageBgMode when the user
 * chooses. Modes 0 and 1 are saved and the dialog closes at once. Mode 2 first opens the picker,
 * and it is saved together with the picture's path only when a picture comes back.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import com.evlania.slide.R
import com.evlania.slide.app.AppConfig
import java.io.File

/**
 * Chooses the slide background: none (mode 0), the wallpaper (mode 1) or a picture from the
 * gallery (mode 2), which is copied into the app's files so the service can load it by path.
 */
class BgChooseDialog : DialogFragment() {

    /**
     * Registered as a property, before the fragment is created, as the Activity Result API
     * requires.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // The file name is fixed, so each new picture replaces the last one.
            val file = File(requireContext().filesDir, "slide_bg")
            requireContext().contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            AppConfig.customBgPath = file.path
            AppConfig.imageBgMode = 2
        }
        // A cancelled pick gives a null uri and leaves the previous mode in place.
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_bg_choose, container, false)
        val modes = listOf(R.id.rb_bg_none, R.id.rb_bg_wallpaper, R.id.rb_bg_custom)
        // A button's index in this list is its mode number.
        modes.forEachIndexed { mode, id ->
            val button = view.findViewById<RadioButton>(id)
            button.isChecked = AppConfig.imageBgMode == mode
            button.setOnViewClick {
                if (mode == 2) {
                    pickImage.launch("image/*")
                } else {
                    AppConfig.imageBgMode = mode
                    dismiss()
                }
            }
        }
        return view
    }
}
