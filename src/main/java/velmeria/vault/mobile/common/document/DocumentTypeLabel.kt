package velmeria.vault.mobile.common.document

/** A document's type, as its label shows it. */
data class DocumentTypeLabel(val label: String)
