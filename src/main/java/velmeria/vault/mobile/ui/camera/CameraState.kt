/*
 * An immutable snapshot of the camera flow: captured pages, flash mode, the low-memory prompt
 * flag, and the optional editor and PDF-generation sub-states.
 */
package velmeria.vault.mobile.ui.camera

import velmeria.vault.mobile.ui.camera.imageeditor.ImageEditorState

data class CameraState(
    val docCapturedList: List<CapturedDocument>,
    val flashMode: CameraFlashMode,
    val hasShownLowMemoryPrompt: Boolean,
    val imageEditorState: ImageEditorState?,
    val pdfGeneratorState: PdfGeneratorState?
) {
    // At most 75 captured pages per document
    fun canCaptureMore(): Boolean =
        docCapturedList.size < 75

    companion object
}
