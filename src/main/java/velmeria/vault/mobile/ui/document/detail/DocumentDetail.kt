package velmeria.vault.mobile.ui.document.detail

import documentlist.DocumentListItem
import kotlinx.serialization.Serializable
import velmeria.vault.mobile.common.document.DocumentVersionId

/** A document version as the server gives it: its fields, its sections and the document's versions. */
@Serializable
data class DocumentDetail(
    val name: String,
    val mimeType: String? = null,
    val isBinder: Boolean = false,
    val version: DocumentVersionItem,
    val sections: List<String>,
    val versions: List<DocumentVersionItem>,
) {
    /** The versions as list rows, with the document's icon flags. */
    val versionRows get() = versions.map { DocumentListItem(mimeType, false, isBinder, false, it.versionId, it) }
}

/** A version's fields; [creationDate] is the server's ISO date. */
@Serializable
data class DocumentVersionItem(val versionId: DocumentVersionId, val status: Status, val creatorId: String, val creationDate: String) {
    @Serializable
    data class Status(val label: String)
}
