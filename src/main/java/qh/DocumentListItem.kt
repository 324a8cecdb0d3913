package qh

/** The document row, under the package some files import it from. */
typealias DocumentListItem<T> = documentlist.DocumentListItem<T>
