package velmeria.vault.mobile.ui.document.detail

import androidx.lifecycle.Observer

/** Lists the document's versions in the history; a tap on one opens it. */
class DocumentVersionObserver(private val fragment: DocumentVersionHistoryFragment) : Observer<DocumentDetail> {
    override fun onChanged(value: DocumentDetail) {
        val adapter = DocumentSectionVersionAdapter(fragment.requireContext(), fragment.viewModel.recordNameQuerier,
            DocumentVersionSectionClickHandler(value.version.versionId, fragment))
        fragment.binding.documentVersionList.adapter = adapter
        adapter.submitList(value.versionRows)
    }
}
