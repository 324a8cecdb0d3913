package velmeria.vault.mobile.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.appcompat.widget.SearchView
import androidx.core.widget.doAfterTextChanged
import databinding.LayoutSearchBarBinding
import delegates.observable
import extensions.hideKeyboard
import kotlinx.coroutines.flow.MutableStateFlow

/** A search text field for the toolbar or a dialog. */
class SearchBar(context: Context) : FrameLayout(context) {
    val binding = LayoutSearchBarBinding.inflate(LayoutInflater.from(context), this, true)

    var hint: CharSequence?
        get() = binding.searchText.hint
        set(value) { binding.searchText.hint = value }

    /** Setting it puts the text into the field. */
    var query: String? by observable(null, SearchBarQuery(this))

    /** Told true for each touch on the bar, and false when a host reports a touch outside it. */
    var onClickAreaListener: ((Boolean) -> Unit)? = null

    var touchInsideBound: Boolean? by observable(null, SearchBarTouchInsideBound(this))

    @JvmName("changeHint")
    fun setHint(hint: CharSequence?) { this.hint = hint }

    @JvmName("changeQuery")
    fun setQuery(query: String?) { this.query = query }

    /** Each text change goes to onQueryTextChange; the keyboard's search action to onQueryTextSubmit. */
    fun setOnQueryTextListener(listener: SearchView.OnQueryTextListener) {
        binding.searchText.doAfterTextChanged { listener.onQueryTextChange(it.toString()) }
        binding.searchText.setOnEditorActionListener { view, _, _ -> listener.onQueryTextSubmit(view.text.toString()) }
    }

    fun setOnFocusListener(listener: (Boolean) -> Unit) =
        binding.searchText.setOnFocusChangeListener { _, hasFocus -> listener(hasFocus) }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) touchInsideBound = true
        return super.dispatchTouchEvent(event)
    }
}

/** Pushes the search text into [query]; a submit hides the keyboard. */
class SearchQueryListener(
    private val searchBar: SearchBar,
    private val query: MutableStateFlow<String>,
) : SearchView.OnQueryTextListener {
    override fun onQueryTextChange(newText: String): Boolean {
        query.value = newText
        return true
    }

    override fun onQueryTextSubmit(text: String): Boolean {
        searchBar.context.hideKeyboard(searchBar)
        return true
    }
}
