/*
 * Hand-written view bindings for the dashboard list, dashboard web page, dashboard filter and app
 * page screens. Each bind looks up the layout's child views by id; an id missing from the layout
 * makes bind throw when the null reaches a non-null parameter.
 */
package velmeria.vault.mobile.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.view.ToolbarLayout
import velmeria.vault.mobile.ui.webview.SessionWebView

// The dashboard screens' bindings (layouts dashboard_*), written by hand.

class DashboardListFragmentBinding(
    private val rootView: View,
    val dashboardSort: View,
    val dashboardViewTypeButton: View,
    val dashboardsRecyclerView: RecyclerView,
    val loadingIndicator: View,
    val noItemsFoundLayout: View,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Views are passed by position, so their order must match the constructor's.
         */
        @JvmStatic
        fun bind(view: View) = DashboardListFragmentBinding(
            view, view.findViewById(R.id.dashboard_sort), view.findViewById(R.id.dashboard_view_type_button),
            view.findViewById(R.id.dashboards_recycler_view), view.findViewById(R.id.loading_indicator), view.findViewById(R.id.no_items_found_layout),
        )
    }
}

/**
 * The layout's root is the web view itself, so the same view serves as both root and
 * sessionWebView.
 */
class DashboardFragmentBinding(private val rootView: SessionWebView, val sessionWebView: SessionWebView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * The cast throws ClassCastException when the root is not a SessionWebView.
         */
        @JvmStatic
        fun bind(view: View) = (view as SessionWebView).let { DashboardFragmentBinding(it, it) }
    }
}

/**
 * bind finds the views as ToolbarLayout, LinearLayout and Button by the parameter types, so a view
 * of another type throws ClassCastException.
 */
class DashboardFilterFragmentBinding(private val rootView: View, val topBar: ToolbarLayout, val filtersLayout: LinearLayout, val applyButton: Button) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = DashboardFilterFragmentBinding(
            view, view.findViewById(R.id.top_bar), view.findViewById(R.id.filters_layout), view.findViewById(R.id.apply_button),
        )
    }
}

/** An app page (app_page_fragment): a frame that the page's web view is added to. */
class AppPageFragmentBinding(private val rootView: View) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = AppPageFragmentBinding(view)
    }
}
