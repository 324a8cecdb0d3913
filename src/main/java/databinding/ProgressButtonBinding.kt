/*
 * Holds the progress button layout's views: a FrameLayout root with a main and a secondary
 * MaterialButton and a ProgressBar. Callers pass the views in, since there is no bind or inflate.
 */
package databinding

import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton

/** The progress button's binding (layout progress_button). */
class ProgressButtonBinding(
    private val rootView: FrameLayout,
    val progressButton: MaterialButton,
    val progressButtonSecondary: MaterialButton,
    val progressIndicator: ProgressBar,
) : ViewBinding {
    override fun getRoot() = rootView
}
