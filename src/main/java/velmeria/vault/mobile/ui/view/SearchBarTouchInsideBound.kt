package velmeria.vault.mobile.ui.view

internal class SearchBarTouchInsideBound(
    private val searchBar: SearchBar
) : (Boolean?, Boolean?) -> Unit {

    /**
     * Clears the focus when a touch lands outside the search bar and forwards the touch state.
     */
    override fun invoke(old: Boolean?, new: Boolean?) {
        // A false state drops focus. A null state calls neither clearFocus nor the listener.
        if (new == false) {
            searchBar.clearFocus()
        }

        new?.let {
            searchBar.onClickAreaListener?.invoke(it)
        }
    }
}
