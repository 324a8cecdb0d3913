/*
 * Shows a document's sections as a vertical list with thin dividers between rows. Once the app is
 * initialized, it builds the adapter with a click handler tied to this fragment and attaches it to
 * the RecyclerView. It then observes the view model's document detail, and DocumentSectionObserver
 * pushes each update into that adapter.
 */
package velmeria.vault.mobile.ui.document.detail

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.util.viewBinding
import velmeria.vault.mobile.ui.util.recyclerview.addDivider
import velmeria.vault.mobile.databinding.DocumentSectionListFragmentBinding
import velmeria.vault.mobile.navigation.DocumentSectionObserver
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.util.AppStateFragment

class DocumentSectionListFragment : AppStateFragment(R.layout.document_section_list_fragment) {

    val binding: DocumentSectionListFragmentBinding by viewBinding(DocumentSectionListFragmentBinding::bind)

    /**
     * The view model is scoped to the document_graph navigation graph, the same graph
     * DocumentVersionHistoryFragment uses.
     */
    val viewModel: DocumentDetailViewModel by createNavGraphViewModel(null, R.id.document_graph, initializer = ::DocumentDetailViewModel)

    val navController: NavController by lazy { findNavController() }

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        val adapter = DocumentSectionListAdapter(DocumentSectionListAdapterClickHandler(this))

        with(binding.documentSectionList) {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            // Thin gray divider between the section rows
            addDivider(R.drawable.divider_gray_thin, false)
        }

        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so the
        // observer never writes into a released binding.
        viewModel.documentDetail.observe(viewLifecycleOwner, DocumentSectionObserver(this, adapter))
    }
}
