package velmeria.vault.mobile.ui.document.detail

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.velmeria.vault.mobile.limited.R

/** The document graph's action to another version of the document, a new document graph on top. */
class DocumentVersionNavDirections private constructor() {
    data class ShowDocumentVersionAction(val documentVersionId: String, val isPlaceholder: Boolean) : NavDirections {
        override val actionId get() = R.id.showDocumentVersionAction
        override val arguments get() = bundleOf("documentVersionId" to documentVersionId, "isPlaceholder" to isPlaceholder)
    }
}
