package documentlist

/** A document row of a list, with the flags that pick its icon. */
data class DocumentListItem<T>(
    val mimeType: String?,
    val isCrossLink: Boolean,
    val isBinder: Boolean,
    val isPlaceholder: Boolean,
)
