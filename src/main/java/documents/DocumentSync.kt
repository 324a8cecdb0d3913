package documents

/** Syncs documents with the vault (DocumentComponent); no member is called yet. */
interface DocumentSync
