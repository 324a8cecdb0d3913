package documents

/** The vault's documents (DocumentComponent); no member is called yet. */
interface DocumentRepository
