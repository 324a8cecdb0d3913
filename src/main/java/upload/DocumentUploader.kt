package upload

/** Uploads documents to the vault (DocumentComponent); no member is called yet. */
interface DocumentUploader
