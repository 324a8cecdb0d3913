/*
 * Shows a document filter option as a card with the document title, highlighted where it matches
 * the search, plus a subtitle, info text, type label and an icon picked from the document's mime
 * type.
 */
package dashboard.filter.adapter

import dashboard.filter.option.DocumentFilterValueOption
import dashboard.filter.option.FilterValueOption
import databinding.DocumentCardBinding
import velmeria.vault.mobile.common.document.DocumentTypeLabel
import velmeria.vault.mobile.ui.util.TextHighlighter
import velmeria.vault.mobile.ui.view.SectionItem
import velmeria.vault.mobile.ui.view.SectionListAdapter.TypedViewHolder
import velmeria.vault.mobile.util.MimeOptions
import velmeria.vault.mobile.util.MimeUtil

class DocumentFilterViewHolder(val binding: DocumentCardBinding) :
    TypedViewHolder<SectionItem<FilterValueOption>>(binding.root) {

    init {
        // The background is cleared once, when the holder is created, so the rows it draws have no
        // card background.
        binding.root.background = null
    }

    override fun bind(item: SectionItem<FilterValueOption>) {

        @Suppress("All")
        val option = item.data as DocumentFilterValueOption
        
        val document = option.listItem

        with(binding.documentCardName) {
            maxLines = 2
            TextHighlighter.setHighlightedText(this, document.title, item.highlight)
        }
        binding.info.subtitle.text = option.subtitle
        binding.info.infoText.text = document.document.info.displayText()
        // Throws ClassCastException if the label is not a DocumentTypeLabel.
        binding.info.typeLabel.text.text = (document.typeLabel as DocumentTypeLabel).label

        // A null mime type becomes an empty string and falls through to the plain branch. For
        // example, "binder" sets only isBinder with an empty mimeType, while "application/pdf" is
        // passed on unchanged.
        val mimeType = document.mimeType ?: ""
        // special document kinds are passed as flags instead of a mime type
        val mimeOptions = when (mimeType) {
            "binder" -> MimeOptions(mimeType = "", isBinder = true)
            "archive" -> MimeOptions(mimeType = "", isArchiveStructure = true)
            "placeholder" -> MimeOptions(mimeType = "", isPlaceholder = true)
            "crosslink" -> MimeOptions(mimeType = "", isCrossLink = true)
            else -> MimeOptions(mimeType = mimeType)
        }
        val mime = MimeUtil.getIcon(binding.root.context, mimeOptions)
        binding.icon.setImageDrawable(mime)
    }
}
