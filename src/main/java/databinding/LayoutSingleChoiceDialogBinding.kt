/*
 * Holds a single-choice dialog's title, radio group and rectangle image under a LinearLayout root,
 * handed in ready-made.
 */
package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding

class LayoutSingleChoiceDialogBinding(
    private val rootView: LinearLayout,
    val radioGroup: RadioGroup,
    val rectangle: ImageView,
    val titleText: TextView,
) : ViewBinding {
    override fun getRoot() = rootView
}
