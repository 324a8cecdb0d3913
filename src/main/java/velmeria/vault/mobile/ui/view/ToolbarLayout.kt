/*
 * App bar that inflates a toolbar layout into itself and binds the toolbar and a linear container
 * below it. It forwards the title, subtitle and menu to the toolbar. setSearchBar builds a new
 * search bar on each call and removes any previous one from the container. It then lets the caller
 * configure the new bar and appends it with margins taken from dimension resources.
 */
package velmeria.vault.mobile.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.widget.LinearLayout

import androidx.annotation.StringRes
import androidx.viewbinding.ViewBindings

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.velmeria.vault.mobile.limited.R

import databinding.ToolbarLayoutBinding

class ToolbarLayout(
    context: Context,
    attrs: AttributeSet?,
) : AppBarLayout(context, attrs, 0) {

    val binding: ToolbarLayoutBinding

    val toolbar: MaterialToolbar

    /**
     * Holds the search bar currently in the container. It is null until setSearchBar has added
     * one.
     */
    var searchBar: SearchBar? = null

    val menu: Menu
        get() = toolbar.menu

    init {
        LayoutInflater.from(context).inflate(R.layout.toolbar_layout, this)

        // Same check as the generated bindings use: the container is looked up only if the toolbar
        // was found, and missingId names the first view that is absent.
        var missingId = R.id.toolbar
        val actionBar = ViewBindings.findChildViewById<MaterialToolbar>(this, missingId)
        val toolbarLayout = if (actionBar != null) {
            missingId = R.id.toolbar_layout
            ViewBindings.findChildViewById<LinearLayout>(this, missingId)
        } else null
        if (actionBar == null || toolbarLayout == null) {
            throw NullPointerException("Missing required view with ID: " + resources.getResourceName(missingId))
        }

        binding = ToolbarLayoutBinding(this, actionBar, toolbarLayout)

        toolbar = actionBar
    }

    fun setSubtitle(subtitle: CharSequence?) {
        toolbar.subtitle = subtitle
    }

    fun setTitle(title: CharSequence?) {
        toolbar.title = title
    }

    fun setTitle(@StringRes resId: Int) {
        toolbar.setTitle(resId)
    }

    fun setSearchBar(factory: (SearchBar) -> Unit) {
        // Removing the old bar first keeps at most one search bar in the container, and avoids two
        // views sharing the search_bar ID.
        searchBar?.let { searchBar -> (binding.toolbarLayout as LinearLayout).removeView(searchBar) }
        searchBar = null
        val search = SearchBar(context)
        search.id = R.id.search_bar
        val searchBarLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                search.resources.getDimensionPixelSize(R.dimen.tool_bar_search_margin_horizontal),
                search.resources.getDimensionPixelSize(R.dimen.tool_bar_search_margin_vertical),
                search.resources.getDimensionPixelSize(R.dimen.tool_bar_search_margin_horizontal),
                search.resources.getDimensionPixelSize(R.dimen.tool_bar_search_margin_vertical)
            )
        }
        search.layoutParams = searchBarLayoutParams
        // The factory configures the bar before it is attached. If the factory throws, nothing is
        // added and searchBar stays null.
        factory(search)
        (binding.toolbarLayout as LinearLayout).addView(search)
        searchBar = search
    }
}
