/*
 * Hosts the version history screen for a document. On app initialization it observes the document
 * detail from the view model scoped to the document graph and passes each update to
 * DocumentVersionObserver with this fragment.
 */
package velmeria.vault.mobile.ui.document.detail

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.util.viewBinding
import velmeria.vault.mobile.databinding.DocumentVersionHistoryFragmentBinding
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.util.AppStateFragment

class DocumentVersionHistoryFragment : AppStateFragment(R.layout.document_version_history_fragment) {

    val binding: DocumentVersionHistoryFragmentBinding by viewBinding(DocumentVersionHistoryFragmentBinding::bind)

    /**
     * Lazy, so the controller is looked up on first use after the fragment is attached.
     */
    val navController: NavController by lazy { findNavController() }

    val viewModel: DocumentDetailViewModel by createNavGraphViewModel(null, R.id.document_graph, initializer = ::DocumentDetailViewModel)

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        viewModel.documentDetail.observe(viewLifecycleOwner, DocumentVersionObserver(this))
    }
}
