package velmeria.vault.mobile.coredataapi.document

/** The vault permission to create documents. */
object DocumentInteractionRequest {
    const val permission = "create_document"
}
