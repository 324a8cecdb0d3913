/*
 * Shows one document version's fields, with links to its sections, its versions and its sharing
 * screens. The fragment creates the document graph's shared DocumentDetailViewModel from its own
 * arguments and then only observes it. The loaded detail fills the title and the text rows. The
 * section picked in the sections list fills its own row, because that list writes into this same
 * view model before it returns here. A load error shows as a snackbar.
 */
package velmeria.vault.mobile.ui.document.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.util.navigateSafe

/** A document version's fields, with the way to its sections, its versions and its sharing settings. */
class DocumentFragment : AppStateFragment(R.layout.document_fragment) {

    /** Made here first, the graph's start: the graph's arguments are this fragment's. */
    val viewModel: DocumentDetailViewModel by createNavGraphViewModel(null, R.id.document_graph, { arguments }, ::DocumentDetailViewModel)

    /** The document's name as the title. */
    override fun setupToolbar(toolbarOperator: ToolbarOperator) = runWhenInitialized {
        // The observer is tied to the view's lifecycle, so the title is set whenever the detail
        // arrives and stops with the view.
        viewModel.documentDetail.observe(viewLifecycleOwner) { toolbarOperator.setTitle(it.name) }
    }

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        val navController = findNavController()
        fun text(id: Int) = view.findViewById<TextView>(id)
        text(R.id.document_sections).setOnClickListener { navController.navigateSafe(R.id.openDocumentSections) }
        text(R.id.document_versions).setOnClickListener { navController.navigateSafe(R.id.openDocumentVersions) }
        text(R.id.document_sharing).setOnClickListener {
            // The sharing-settings graph gets the document id under "documentId", the key its view
            // model reads.
            navController.navigateSafe(R.id.sharing_setting_list_graph, bundleOf("documentId" to viewModel.versionId.documentId))
        }
        viewModel.documentDetail.observe(viewLifecycleOwner) { detail ->
            val version = detail.version
            text(R.id.document_name).text = detail.name
            text(R.id.document_version).text = getString(R.string.document_version, version.versionId.version)
            text(R.id.document_status).text = getString(R.string.document_status, version.status.label)
            text(R.id.document_type).text = getString(R.string.document_type, detail.mimeType)
            // The creator's name comes from the querier, which the view model fills before it sets
            // the detail. An id the querier did not resolve falls back to the default user name.
            text(R.id.document_creator).text = getString(R.string.document_creator,
                viewModel.recordNameQuerier.names[version.creatorId] ?: getString(R.string.default_user_name))
            text(R.id.document_created).text = getString(R.string.document_created, version.creationDate)
        }
        viewModel.section.observe(viewLifecycleOwner) { text(R.id.document_section).text = getString(R.string.document_section, it) }
        viewModel.error.observe(viewLifecycleOwner) { Snackbar.make(view, it.message(requireContext()), Snackbar.LENGTH_LONG).show() }
    }
}
