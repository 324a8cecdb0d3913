/*
 * Pushes the sections of each DocumentDetail it observes into the sections list adapter.
 */
package velmeria.vault.mobile.navigation

import androidx.lifecycle.Observer
import velmeria.vault.mobile.ui.document.detail.DocumentDetail
import velmeria.vault.mobile.ui.document.detail.DocumentSectionListAdapter
import velmeria.vault.mobile.ui.document.detail.DocumentSectionListFragment

/** Fills the sections list with the document's sections. */
class DocumentSectionObserver(
    @Suppress("UNUSED_PARAMETER") fragment: DocumentSectionListFragment,
    private val adapter: DocumentSectionListAdapter,
) : Observer<DocumentDetail> {
    /**
     * Each change replaces the whole list with the new detail's sections; nothing from earlier
     * details is kept.
     */
    override fun onChanged(value: DocumentDetail) = adapter.submitList(value.sections)
}
