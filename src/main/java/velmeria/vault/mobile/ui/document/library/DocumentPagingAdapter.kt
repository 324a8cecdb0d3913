/*
 * Binds paged library documents to rows that show a type icon, the name and the version label, and
 * reports a tapped document to the click function. An item can be null while its page is not
 * loaded yet, and both binding and clicks skip such items. DiffUtil treats rows with the same
 * version id as the same row and redraws one when the whole document value differs.
 */
package velmeria.vault.mobile.ui.document.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.coredataapi.document.VaultDocument
import velmeria.vault.mobile.ui.util.recyclerview.onRowClick
import velmeria.vault.mobile.ui.view.MimeImageView
import velmeria.vault.mobile.util.MimeOptions

/** The library's rows: the document's icon, name and version; a tap opens it. */
class DocumentPagingAdapter(private val onClick: (VaultDocument<*>) -> Unit) :
    PagingDataAdapter<VaultDocument<*>, DocumentPagingAdapter.Row>(Diff) {
    class Row(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.library_document_item, parent, false)).also { row ->
            row.onRowClick { position -> getItem(position)?.let(onClick) }
        }

    override fun onBindViewHolder(holder: Row, position: Int) {
        // A null item stands for a page not loaded yet, so the row keeps whatever it showed
        // before.
        val document = getItem(position) ?: return
        with(holder.itemView) {
            findViewById<MimeImageView>(R.id.document_icon).type =
                MimeOptions(document.mimeType, document.isCrossLink, document.isBinder, isPlaceholder = document.isPlaceholder)
            findViewById<TextView>(R.id.document_name).text = document.name
            findViewById<TextView>(R.id.document_version).text = document.versionId.version
        }
    }

    private object Diff : DiffUtil.ItemCallback<VaultDocument<*>>() {
        /**
         * Two documents with the same version id are the same row. A change in any other field
         * only rebinds that row.
         */
        override fun areItemsTheSame(oldItem: VaultDocument<*>, newItem: VaultDocument<*>) = oldItem.versionId == newItem.versionId
        override fun areContentsTheSame(oldItem: VaultDocument<*>, newItem: VaultDocument<*>) = oldItem == newItem
    }
}
