/*
 * Holds a section tab's views, handed in ready-made: a pull-to-refresh wrapper, the list, and the
 * no-items layout with its image and text.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import velmeria.vault.mobile.ui.view.AutoCleanupRecyclerView

class LayoutSectionTabViewBinding(
    private val rootView: View,
    val noItemFoundImage: ImageView,
    val noItemFoundText: TextView,
    val noItemsFoundLayout: LinearLayout,
    val pullRefreshLayout: SwipeRefreshLayout,
    val recyclerView: AutoCleanupRecyclerView,
) : ViewBinding {
    override fun getRoot() = rootView
}
