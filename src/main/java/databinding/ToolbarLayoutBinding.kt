/*
 * Binds the toolbar layout: a MaterialToolbar and a LinearLayout, which content exposes again
 * under a second name.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar

class ToolbarLayoutBinding(
    private val rootView: View,
    val toolbar: MaterialToolbar,
    val toolbarLayout: LinearLayout,
) : ViewBinding {
    override fun getRoot() = rootView

    /** The row that holds the search bar. */
    val content get() = toolbarLayout
}
