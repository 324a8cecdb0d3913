/*
 * Holds a load-state layout: a FrameLayout root with an error text and a circular progress
 * indicator, handed in ready-made.
 */
package databinding

import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.progressindicator.CircularProgressIndicator

class LoadStateLayoutBinding(
    private val rootView: FrameLayout,
    val errorText: TextView,
    val progressIndicator: CircularProgressIndicator,
) : ViewBinding {
    override fun getRoot() = rootView
}
