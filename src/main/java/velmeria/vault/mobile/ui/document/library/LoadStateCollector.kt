/*
 * Reacts to the library list's paging refresh state: on success it scrolls to the top and reports
 * the row count, while loading it reports the current count, and on error it reports zero rows and
 * shows an error snackbar.
 */
package velmeria.vault.mobile.ui.document.library

import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.velmeria.vault.mobile.limited.R
import errors.ErrorResult
import kotlinx.coroutines.flow.FlowCollector
import velmeria.vault.mobile.ui.error.showSnackbarError

class LoadStateCollector(
    private val fragment: LibraryFragment,
    private val view: View
)  : FlowCollector<CombinedLoadStates> {
    override suspend fun emit(value: CombinedLoadStates) {
        val documentCount = fragment.pagingAdapter.itemCount

        when (value.refresh) {
            is LoadState.NotLoading -> {
                // Scroll back to the first item.
                fragment.binding.libraryRecyclerView.scrollToPosition(0)
                fragment.libraryVM.updateLoadingState(false, documentCount)
            }
            is LoadState.Loading -> {
                fragment.libraryVM.updateLoadingState(true, documentCount)
            }
            is LoadState.Error -> {
                // The count is reported as 0 on error, whatever rows the adapter still holds.
                fragment.libraryVM.updateLoadingState(false, 0)

                showSnackbarError(
                    view,
                    ErrorResult.Resource(R.string.library_retrieve_documents_error)
                )
            }
        }
    }
}
