/*
 * Holds the library screen's callbacks as separate classes, each bound to a LibraryFragment and
 * working through its libraryVM, pagingAdapter and binding. Search text and filter or sort choices
 * go into the view model, which rebuilds the paged documents. Paging load states report the
 * adapter's count back into the library state, and that state drives the toolbar subtitle and the
 * button labels. The state of the upload work decides whether uploading is allowed, and the list
 * reloads when pending uploads end.
 */
package velmeria.vault.mobile.ui.document.library

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
import androidx.paging.CombinedLoadStates
import androidx.paging.PagingData
import androidx.work.WorkInfo
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.FlowCollector
import velmeria.vault.mobile.common.NamedViewType
import velmeria.vault.mobile.common.util.KeyLabel
import velmeria.vault.mobile.coredataapi.document.VaultDocument
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.view.SearchBar
import velmeria.vault.mobile.ui.view.SingleChoiceBottomSheetDialog
import velmeria.vault.mobile.util.requireVaultContainer

/** The vault's name as the title, the documents' count as the subtitle, following the library's state while its view lives. */
class LibraryFragmentUpdateToolbarTitle(private val toolbar: ToolbarOperator, private val fragment: LibraryFragment) : () -> Unit {
    /**
     * This uses viewLifecycleOwner, so it must be invoked only after the fragment's view exists.
     */
    override fun invoke() = fragment.libraryVM.libraryState().observe(fragment.viewLifecycleOwner) { state ->
        val count = state?.count ?: 0
        // A null state counts as zero documents. The plural resource picks its wording from the
        // count and also puts the count into its text.
        toolbar.setTitleAndSubtitle(fragment.requireVaultContainer().session.vault.name, fragment.resources.getQuantityString(R.plurals.library_count, count, count))
    }
}

/** The search bar's text is the library's query. */
class LibraryFragmentQueryListener(private val searchBar: SearchBar, private val fragment: LibraryFragment) : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String?): Boolean {
        searchBar.clearFocus()
        // A submit first drops the search bar's focus, then applies the query the same way as any
        // text change.
        return onQueryTextChange(query)
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // The query is deferred until the fragment is initialized. Returning true marks the change
        // as handled.
        fragment.runWhenInitialized { fragment.libraryVM.setQuery(newText) }
        return true
    }
}

/** The filter (0) or the sort (1) button: a choice of views, or of orders. */
class LibraryFragmentClickListener(private val fragment: LibraryFragment, private val button: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // With no state yet, the default filter is the base, so each pick changes one field and
        // keeps the other.
        val filter = fragment.libraryVM.libraryState().value?.filter ?: LibraryFilter()
        if (button == 0) {
            val labels = fragment.resources.getStringArray(R.array.library_filter_labels)
            // Labels are taken by the enum constant's ordinal, so the string array must list them
            // in the enum's declaration order.
            choose(NamedViewType.values().map { KeyLabel(it, labels[it.ordinal]) }, filter.viewType) { fragment.libraryVM.setFilter(filter.copy(viewType = it)) }
        } else {
            val labels = fragment.resources.getStringArray(R.array.library_sort_labels)
            choose(DocumentSort.values().map { KeyLabel(it, labels[it.ordinal]) }, filter.sort) { fragment.libraryVM.setFilter(filter.copy(sort = it)) }
        }
    }

    private fun <K : Any> choose(items: List<KeyLabel<K>>, current: K, onPick: (K) -> Unit) =
        SingleChoiceBottomSheetDialog(fragment.requireContext(), items, "", emptyMap(), false, onPick).apply {
            selected = current
            show()
        }
}

/** A settled list: its count to the library's state, and to the title. */
class LibraryFragmentLoadingCollector(private val fragment: LibraryFragment) : FlowCollector<CombinedLoadStates> {
    override suspend fun emit(value: CombinedLoadStates) {
        // Every load-state change marks loading as done and stores the adapter's current item
        // count, then rebuilds the options menu.
        fragment.libraryVM.updateLoadingState(false, fragment.pagingAdapter.itemCount)
        fragment.requireActivity().invalidateOptionsMenu()
    }
}

class LibraryFragmentStateCollector(private val fragment: LibraryFragment) : suspend (PagingData<VaultDocument<*>>) -> Unit {
    override suspend fun invoke(data: PagingData<VaultDocument<*>>) = fragment.pagingAdapter.submitData(data)
}

/**
 * The library's state (0) sets the filter and sort buttons; the upload work (1) allows a new
 * document while none is pending, and once the pending ones end the list loads again with theirs.
 */
class LibraryFragmentObserver(private val fragment: LibraryFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (kind == 0) {
            // A null state leaves both labels as they are.
            val filter = (value as LibraryState?)?.filter ?: return
            fragment.binding.libraryFilter.text = fragment.resources.getStringArray(R.array.library_filter_labels)[filter.viewType.ordinal]
            fragment.binding.librarySort.text = fragment.resources.getStringArray(R.array.library_sort_labels)[filter.sort.ordinal]
        } else {
            @Suppress("UNCHECKED_CAST")
            val idle = (value as List<WorkInfo>).none { !it.state.isFinished }
            // The list reloads only on the change from busy to idle, because canUpload was still
            // false from the busy state.
            if (idle && !fragment.uploadAvailability.canUpload) fragment.pagingAdapter.refresh()
            fragment.uploadAvailability.canUpload = idle
            fragment.requireActivity().invalidateOptionsMenu()
        }
    }
}

object LibraryFragmentDirections {
    /** The document screen for [documentVersionId]. */
    fun toDocumentViewer(documentVersionId: String, isPlaceholder: Boolean): NavDirections = object : NavDirections {
        override val actionId = R.id.toDocumentViewer
        override val arguments = android.os.Bundle().apply {
            putString("documentVersionId", documentVersionId)
            putBoolean("isPlaceholder", isPlaceholder)
        }
    }
}
