/*
 * Hand-written view bindings for the document section list, version history and version item
 * layouts. The two list bindings take a layout whose root is the RecyclerView, so root and list
 * are the same view. The item binding can also inflate its own layout, and it wraps the included
 * status label in its own binding.
 */
package velmeria.vault.mobile.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.view.MimeImageView

// The document screens' bindings (layouts document_*), written by hand.

class DocumentSectionListFragmentBinding(private val rootView: RecyclerView, val documentSectionList: RecyclerView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * The cast throws ClassCastException when the root is not a RecyclerView.
         */
        @JvmStatic
        fun bind(view: View) = (view as RecyclerView).let { DocumentSectionListFragmentBinding(it, it) }
    }
}

class DocumentVersionHistoryFragmentBinding(private val rootView: RecyclerView, val documentVersionList: RecyclerView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * As with the section list, a root that is not a RecyclerView makes the cast throw.
         */
        @JvmStatic
        fun bind(view: View) = (view as RecyclerView).let { DocumentVersionHistoryFragmentBinding(it, it) }
    }
}

/** The included document_status_label. */
class DocumentStatusLabelBinding(private val rootView: TextView) : ViewBinding {
    /**
     * Built by the item binding from the found version_card_status view, which must be a TextView.
     */
    override fun getRoot() = rootView
}

class DocumentSectionVersionItemBinding(
    private val rootView: View,
    val versionCardIcon: MimeImageView,
    val versionCardVersion: TextView,
    val versionCardStatus: DocumentStatusLabelBinding,
    val versionCardVersionCreator: TextView,
    val versionCardVersionCreationDate: TextView,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Inflates document_section_version_item and binds the view that inflate returns.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.document_section_version_item, parent, attachToParent))

        /**
         * Views are passed by position, and the status label is wrapped in its own binding.
         */
        @JvmStatic
        fun bind(view: View) = DocumentSectionVersionItemBinding(
            view, view.findViewById(R.id.version_card_icon), view.findViewById(R.id.version_card_version),
            DocumentStatusLabelBinding(view.findViewById(R.id.version_card_status)),
            view.findViewById(R.id.version_card_version_creator), view.findViewById(R.id.version_card_version_creation_date),
        )
    }
}
