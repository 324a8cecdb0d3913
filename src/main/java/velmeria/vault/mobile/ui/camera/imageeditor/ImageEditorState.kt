package velmeria.vault.mobile.ui.camera.imageeditor

import velmeria.vault.mobile.ui.camera.CapturedDocument

/**
 * The state presented by the [ImageEditorFragment].
 */
data class ImageEditorState(
    val editingPage: CapturedDocument
)
