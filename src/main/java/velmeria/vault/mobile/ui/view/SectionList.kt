package velmeria.vault.mobile.ui.view

/** Sections for [SectionListAdapter]: each has an optional title row and its items. */
data class SectionList<T>(val sections: List<Section<T>>) {
    data class Section<T>(val title: String?, val items: List<T>)
}
