package velmeria.vault.mobile.ui.view

internal class SearchBarQuery(
    private val searchBar: SearchBar
) : (String?, String?) -> Unit {

    /**
     * Puts a new query value into the search text field.
     */
    override fun invoke(old: String?, new: String?) {
        // This runs on every query change; the old value is not used.
        searchBar.binding.searchText.setText(new)
    }
}
