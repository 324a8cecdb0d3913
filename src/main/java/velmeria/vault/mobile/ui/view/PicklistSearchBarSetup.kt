/*
 * Wires a picklist dialog's search bar to its fragment. Typed text goes through
 * SearchQueryListener into a state flow. After a pause, that flow queries the fragment's
 * filterForOutboundReference, and each result comes back either as an error shown on the bar or as
 * the fragment's new list.
 */
package velmeria.vault.mobile.ui.view

import androidx.lifecycle.asLiveData
import com.velmeria.vault.mobile.limited.R
import extensions.hideKeyboard
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import velmeria.vault.mobile.common.util.OutboundReference
import velmeria.vault.mobile.ui.error.showResponse

internal class PicklistSearchBarSetup(
    private val fragment: PicklistDialogFragment<OutboundReference>
) : (SearchBar) -> Unit {

    /**
     * Configures the picklist search bar: hint, debounced query input and handling of the results.
     */
    override fun invoke(searchBar: SearchBar) {
        searchBar.hint = fragment.getString(R.string.search)

        // Because it starts empty, the first emission after the debounce filters with an empty
        // query.
        val queryFlow = MutableStateFlow("")

        searchBar.setOnQueryTextListener(
            SearchQueryListener(
                searchBar,
                queryFlow
            )
        )

        // A query reaches the filter only after 300 ms without typing and only when it differs
        // from the last one. flatMapLatest cancels an older query's filtering once a newer query
        // arrives.
        queryFlow
            .debounce(300L)
            .distinctUntilChanged()
            .flatMapLatest {
                // Observe all required query input
                fragment.filterForOutboundReference(it)
            }.asLiveData()
            .observe(fragment.viewLifecycleOwner) { response ->
                val error = response.errorOrNull()
                if (error != null) {
                    // The keyboard is hidden before the error is shown.
                    searchBar.context?.let {
                        it.hideKeyboard(searchBar)
                    }

                    searchBar.showResponse(error)
                }

                val list = response.getOrNull()
                if (list != null) {
                    fragment.all = list

                    fragment.applySearch(list)
                }
            }
    }
}
