package velmeria.vault.mobile.common

/** The library's views of a vault's documents; the order is that of library_filter_labels. */
enum class NamedViewType { ALL, RECENT, MY, FAVORITES }
