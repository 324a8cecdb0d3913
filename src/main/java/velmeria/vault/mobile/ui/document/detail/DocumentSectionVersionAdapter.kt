/*
 * Turns document version list items into rows showing a type icon, version number, status label,
 * creator name and localized creation date. ListAdapter diffs incoming lists with COMPARATOR. A
 * tap maps the row's position back to its item and hands that item to onItemClick.
 */
package velmeria.vault.mobile.ui.document.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import documentlist.DocumentListItem
import velmeria.vault.mobile.data.models.vql.RecordNameQuerier
import velmeria.vault.mobile.databinding.DocumentSectionVersionItemBinding
import velmeria.vault.mobile.ui.util.recyclerview.RecyclerItemComparator
import velmeria.vault.mobile.ui.util.recyclerview.onRowClick
import velmeria.vault.mobile.util.MimeOptions
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

class DocumentSectionVersionAdapter(
        private val context: Context,
        private val creatorNameResolver: RecordNameQuerier,
        private val onItemClick: (DocumentListItem<DocumentVersionItem>) -> Unit
) : ListAdapter<DocumentListItem<DocumentVersionItem>, DocumentSectionVersionAdapter.ViewHolder>(COMPARATOR) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(DocumentSectionVersionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                    .apply {
                        // The click listener is set once per holder and reads the item at tap
                        // time, so rows reused for other positions report the current item.
                        onRowClick { position ->
                            onItemClick.invoke(getItem(position))
                        }
                    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item leaves the row unbound instead of throwing.
        val item = getItem(position) ?: return
        // Creator ids missing from the resolver's names map fall back to the default user name
        // string.
        val creatorName = creatorNameResolver.names[item.data.creatorId] ?: context.getString(R.string.default_user_name)
        with(holder.binding) {
            versionCardIcon.type = MimeOptions.fromDocument(item)
            versionCardVersion.text = item.versionId.version.toString()
            versionCardStatus.root.text = item.data.status.label
            versionCardVersionCreator.text = creatorName
            // LocalDate.parse expects ISO local date text and throws DateTimeParseException on
            // anything else; the result is shown in the device locale's medium date style.
            versionCardVersionCreationDate.text = LocalDate.parse(item.data.creationDate).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
        }
    }

    class ViewHolder(val binding: DocumentSectionVersionItemBinding)
        : RecyclerView.ViewHolder(binding.root)

    companion object {
        /**
         * Items are compared by the string form of their version id, so two entries with equal
         * version ids count as the same item.
         */
        val COMPARATOR = RecyclerItemComparator<DocumentListItem<DocumentVersionItem>, String> { it.versionId.toString() }
    }
}
