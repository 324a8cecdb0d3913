package velmeria.vault.mobile.ui.view

/** A row of a [SectionListAdapter] list: the item and the search text to highlight in it. */
data class SectionItem<T>(val data: T, val highlight: String?)
