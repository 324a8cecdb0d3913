package mapping

/** Maps the server's documents to the app's (DocumentComponent); no member is called yet. */
interface DocumentMapper
