/*
 * Renders the paging footer row: a spinner while the next page loads, the failure's message when a
 * load fails, and neither view once loading has finished. Each holder is built by looking up both
 * child views in the inflated layout, throwing as soon as either one is absent.
 */
package velmeria.vault.mobile.ui.util.recyclerview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.viewbinding.ViewBindings
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.velmeria.vault.mobile.limited.R
import databinding.LoadStateLayoutBinding

class LoadStateFooterAdapter : LoadStateAdapter<LoadStateViewHolder>() {
    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
        val isError = loadState is LoadState.Error
        // The cast only runs when isError is true; in other states the previous text is left in
        // place but hidden.
        if (isError) holder.errorText.text = (loadState as LoadState.Error).error.localizedMessage
        // LoadState.NotLoading hides both views, leaving the footer empty.
        holder.progressIndicator.isVisible = loadState is LoadState.Loading
        holder.errorText.isVisible = isError
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadStateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.load_state_layout, parent, false)
        // Id of the child view being looked up, reported if it is missing
        var missingId = R.id.loadState_error
        val errorText = ViewBindings.findChildViewById<TextView>(view, R.id.loadState_error)
        if (errorText != null) {
            missingId = R.id.loadState_loading
            val progressIndicator =
                ViewBindings.findChildViewById<CircularProgressIndicator>(view, R.id.loadState_loading)
            if (progressIndicator != null) {
                // The inflated root is cast to FrameLayout, so a different root type in the layout
                // throws ClassCastException here.
                return LoadStateViewHolder(LoadStateLayoutBinding(view as FrameLayout, errorText, progressIndicator))
            }
        }
        // Reached when either lookup returns null; missingId was updated before each lookup, so
        // the message names the first view not found.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
