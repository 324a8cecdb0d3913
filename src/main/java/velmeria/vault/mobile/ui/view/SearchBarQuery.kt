package velmeria.vault.mobile.ui.view

import kotlinx.serialization.h_2

internal class SearchBarQuery(
    private val searchBar: SearchBar
) : (String?, String?) -> Unit {

    /**
     * Puts a new query value into the search text field.
     */
    override fun invoke(old: String?, new: String?) {
        // This runs on every query change; the old value is not used.
        h_2.A(searchBar.binding.searchText, new)
    }
}
