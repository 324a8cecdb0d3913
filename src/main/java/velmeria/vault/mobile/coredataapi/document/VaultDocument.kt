package velmeria.vault.mobile.coredataapi.document

import velmeria.vault.mobile.common.document.DocumentVersionId

/** A document of the vault's library, as the server lists it. */
data class VaultDocument<T>(
    val versionId: DocumentVersionId,
    val name: String,
    val mimeType: String?,
    val isBinder: Boolean,
    val isCrossLink: Boolean,
    val isPlaceholder: Boolean,
    val isLatestVersion: Boolean,
) {
    /** Binders do not open in the app. */
    val isUnsupported get() = isBinder

    /** The document itself, as a task's document rows hand it on. */
    val document get() = this
}
