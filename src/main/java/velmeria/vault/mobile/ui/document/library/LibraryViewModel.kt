/*
 * Holds the library's query and filter and turns them into a stream of paged documents. A state
 * flow feeds a Pager through flatMapLatest, so each change starts a new paging source and drops
 * the old one. A LiveData copy of the state adds the loading flag and count that the fragment
 * reports back. The filter is also saved as JSON in a preference store and read back at start.
 */
package velmeria.vault.mobile.ui.document.library

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import container.PreferenceStore
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import remote.RemoteService
import velmeria.vault.mobile.common.NamedViewType
import velmeria.vault.mobile.coredataapi.document.VaultDocument

enum class DocumentSort { NAME_ASC, NAME_DESC, NEWEST_FIRST }

@Serializable
data class LibraryFilter(val viewType: NamedViewType = NamedViewType.ALL, val sort: DocumentSort = DocumentSort.NAME_ASC)

/** The library: its search [query], its [filter], and how many documents it shows. */
data class LibraryState(val query: String?, val filter: LibraryFilter?, val isLoading: Boolean = false, val count: Int = 0)

/** The library's filter, kept on the device for the vault. */
class LibraryFilterStoredPreference(private val store: PreferenceStore) {
    /**
     * A missing or unreadable stored value falls back to the default filter, which shows all views
     * sorted by name ascending.
     */
    fun load() = store.get(KEY)?.let { runCatching { Json.decodeFromString(LibraryFilter.serializer(), it) }.getOrNull() } ?: LibraryFilter()

    fun save(filter: LibraryFilter) = store.put(KEY, Json.encodeToString(LibraryFilter.serializer(), filter))

    private companion object {
        const val KEY = "library_filter"
    }
}

abstract class LibraryViewModel : ViewModel() {
    abstract fun libraryState(): LiveData<LibraryState?>
    abstract fun documentsFlow(): Flow<PagingData<VaultDocument<*>>>
    abstract fun updateLoadingState(isLoading: Boolean, count: Int)
    abstract fun setQuery(query: String?)
    abstract fun setFilter(filter: LibraryFilter)
}

class LibraryViewModelImpl(
    private val libraryService: LibraryService,
    private val storedFilter: LibraryFilterStoredPreference,
    @Suppress("UNUSED_PARAMETER") networkService: RemoteService, // the library service calls it
) : LibraryViewModel() {
    private val search = MutableStateFlow(LibraryState(null, storedFilter.load()))
    /**
     * The LiveData starts from the same state as the search flow, and update changes both of them
     * together.
     */
    private val state = MutableLiveData<LibraryState?>(search.value)

    @OptIn(ExperimentalCoroutinesApi::class)
    private val documents = search.flatMapLatest { (query, filter) ->
        Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE)) { libraryService.pagingSource(query, filter!!) }.flow
    }.cachedIn(viewModelScope)

    override fun libraryState(): LiveData<LibraryState?> = state
    override fun documentsFlow() = documents

    override fun updateLoadingState(isLoading: Boolean, count: Int) {
        // The copy changes only the loading flag and the count, and keeps the current query and
        // filter.
        state.value = state.value?.copy(isLoading = isLoading, count = count)
    }

    override fun setQuery(query: String?) = update(query, search.value.filter!!)

    /** Changes the view or the sort; the filter is kept for the next start. */
    override fun setFilter(filter: LibraryFilter) {
        storedFilter.save(filter)
        update(search.value.query, filter)
    }

    private fun update(query: String?, filter: LibraryFilter) {
        // An unchanged query and filter return early, so the pager is not rebuilt and the list
        // does not reload.
        if (query == search.value.query && filter == search.value.filter) return
        search.value = LibraryState(query, filter)
        // The LiveData copy keeps its current loading flag and count until the next load-state
        // report replaces them.
        state.value = state.value?.copy(query = query, filter = filter)
    }

    private companion object {
        const val PAGE_SIZE = 10
    }
}
