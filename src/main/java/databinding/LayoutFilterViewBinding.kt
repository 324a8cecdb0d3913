/*
 * Holds a filter view's root and its arrow, icon and text views, handed in ready-made.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding

class LayoutFilterViewBinding(
    private val rootView: View,
    val arrow: ImageView,
    val icon: ImageView,
    val text: TextView,
) : ViewBinding {
    override fun getRoot() = rootView
}
