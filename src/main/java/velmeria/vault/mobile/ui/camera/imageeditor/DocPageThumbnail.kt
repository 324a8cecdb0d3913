package velmeria.vault.mobile.ui.camera.imageeditor

import velmeria.vault.mobile.ui.camera.CapturedDocument

/**
 * Thumbnail of a document page and whether it is selected.
 */
data class DocPageThumbnail(
        val isSelected: Boolean,
        val docPage: CapturedDocument
)
