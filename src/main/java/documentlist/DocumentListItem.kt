package documentlist

import velmeria.vault.mobile.common.document.DocumentVersionId

/** A document row of a list: the version, its [data], and the flags that pick its icon. */
data class DocumentListItem<T>(
    val mimeType: String?,
    val isCrossLink: Boolean,
    val isBinder: Boolean,
    val isPlaceholder: Boolean,
    val versionId: DocumentVersionId,
    val data: T,
)
