/*
 * Base view for a tab that holds a pull-to-refresh list and an empty-state layout. The layout is
 * inflated and bound lazily, the first time binding or one of the three view properties is read,
 * so constructing the view inflates nothing. setupViews gives the list a vertical layout manager
 * and a divider, and wires the refresh gesture. Subclasses implement onViewsReady, which every
 * pull-to-refresh calls to load content again.
 */
package velmeria.vault.mobile.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings

import com.velmeria.vault.mobile.limited.R

import databinding.LayoutSectionTabViewBinding

import velmeria.vault.mobile.ui.util.recyclerview.addDivider

/*
 * A view with a recycler view and pull to refresh layout
 */
internal abstract class SectionTabView : FrameLayout {

    /**
     * The inflation happens inside this lazy block, so it runs once, on first access. Lookups run
     * in order and stop at the first missing view. missingId then holds that view's ID for the
     * exception thrown at the end.
     */
    val binding: LayoutSectionTabViewBinding by lazy {
        LayoutInflater.from(context).inflate(R.layout.layout_section_tab_view, this)
        var missingId = R.id.no_item_found_image
        val noItemFoundImage = ViewBindings.findChildViewById<ImageView>(this, missingId)
        if (noItemFoundImage != null) {
            missingId = R.id.no_item_found_text
            val noItemFoundText = ViewBindings.findChildViewById<TextView>(this, missingId)
            if (noItemFoundText != null) {
                missingId = R.id.no_items_found_layout
                val noItemsFoundLayout = ViewBindings.findChildViewById<LinearLayout>(this, missingId)
                if (noItemsFoundLayout != null) {
                    missingId = R.id.pull_refresh_layout
                    val pullRefreshLayout = ViewBindings.findChildViewById<SwipeRefreshLayout>(this, missingId)
                    if (pullRefreshLayout != null) {
                        missingId = R.id.recycler_view
                        val recyclerView = ViewBindings.findChildViewById<AutoCleanupRecyclerView>(this, missingId)
                        if (recyclerView != null) {
                            return@lazy LayoutSectionTabViewBinding(
                                this,
                                noItemFoundImage,
                                noItemFoundText,
                                noItemsFoundLayout,
                                pullRefreshLayout,
                                recyclerView
                            )
                        }
                    }
                }
            }
        }
        // This is reached only when one of the nested lookups returned null.
        throw NullPointerException("Missing required view with ID: " + resources.getResourceName(missingId))
    }

    /**
     * Each of these properties reads binding, so reading any of them first triggers inflation of
     * the whole layout.
     */
    val noItemFoundView by lazy { binding.noItemsFoundLayout }

    val recyclerView: AutoCleanupRecyclerView by lazy { binding.recyclerView }

    val pullRefresh: SwipeRefreshLayout by lazy { binding.pullRefreshLayout }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * setupViews must run before pull-to-refresh does anything, because the refresh listener is
     * attached only here.
     */
    open fun setupViews() {
        with(recyclerView) {
            layoutManager = LinearLayoutManager(context)
            // thin gray divider between the list items
            addDivider(R.drawable.divider_gray_thin, false)
        }
        with(pullRefresh) {
            // A pull calls onViewsReady. Nothing in this class clears the refreshing indicator
            // afterwards.
            setOnRefreshListener {
                onViewsReady()
            }
            setColorSchemeResources(R.color.orange_500)
        }
    }

    abstract fun onViewsReady()
}
