/*
 * Handles a tap on a version row. Tapping the version already being shown pops back to
 * documentFragment. Any other version navigates to show that version, passing its id as a string.
 */
package velmeria.vault.mobile.ui.document.detail

import com.velmeria.vault.mobile.limited.R
import documentlist.DocumentListItem
import velmeria.vault.mobile.common.document.DocumentVersionId
import velmeria.vault.mobile.util.navigateTo

class DocumentVersionSectionClickHandler(
        private val documentVersionId: DocumentVersionId,
        private val fragment: DocumentVersionHistoryFragment
) : (DocumentListItem<DocumentVersionItem>) -> Unit {
    override fun invoke(listItem: DocumentListItem<DocumentVersionItem>) {
        if (listItem.versionId == documentVersionId) {
            // Passing false as inclusive keeps documentFragment itself on the back stack.
            fragment.navController.popBackStack(R.id.documentFragment, false)
        } else {
            val d = DocumentVersionNavDirections.ShowDocumentVersionAction(listItem.versionId.toString(), false)
            fragment.navController.navigateTo(d)
        }
    }
}
