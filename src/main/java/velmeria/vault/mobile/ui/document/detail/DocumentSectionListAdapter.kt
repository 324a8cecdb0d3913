/*
 * Lists a document's sections as text rows and turns a tap into a section choice. The adapter
 * hands the tapped section string to its click function. DocumentSectionListAdapterClickHandler
 * stores that section in the fragment's shared view model and pops back to the document screen,
 * whose observer shows it.
 */
package velmeria.vault.mobile.ui.document.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.util.recyclerview.RecyclerItemComparator
import velmeria.vault.mobile.ui.util.recyclerview.onRowClick

/** The document's sections, a row each; a tap goes to [onClick]. */
class DocumentSectionListAdapter(private val onClick: (String) -> Unit) :
    ListAdapter<String, DocumentSectionListAdapter.ViewHolder>(RecyclerItemComparator<String, String> { it }) {

    // The listener is set once per holder. The item is looked up from the position onRowClick
    // passes at tap time, so it still matches after the holder is rebound.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.document_section_item, parent, false) as TextView)
            .apply { onRowClick { onClick(getItem(it)) } }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = getItem(position)
    }

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}

/** A picked section shows on the document screen, which the list goes back to. */
class DocumentSectionListAdapterClickHandler(private val fragment: DocumentSectionListFragment) : (String) -> Unit {
    override fun invoke(section: String) {
        fragment.viewModel.section.value = section
        // Passing false for inclusive keeps the document screen on the stack and removes only the
        // screens above it.
        fragment.navController.popBackStack(R.id.documentFragment, false)
    }
}
