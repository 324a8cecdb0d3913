/*
 * Keeps the camera flow's pages in one CameraState. A StateFlow holds it and set mirrors it into
 * LiveData; every state change goes through set. Captures append or replace pages. Crop, rotate
 * and filter go through edit, which serializes them with a mutex and rebuilds the preview on a
 * background dispatcher. generatePdf writes the previews into a PDF, and onEvent then changes the
 * PDF state; completing certification also emits a one-shot Done effect.
 */
package velmeria.vault.mobile.ui.camera

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import container.NavGraphScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import velmeria.vault.mobile.ui.camera.imageeditor.DocOperationUtil
import velmeria.vault.mobile.ui.camera.imageeditor.DocPageThumbnail
import velmeria.vault.mobile.ui.camera.imageeditor.ImageEditorState
import viewmodel.ViewModelContext

enum class DocFilter { None, Color, Grayscale, BlackWhite }

/**
 * A captured page: the camera's [image], and [previewBitmap], the image cropped to [corners]
 * (top left, top right, bottom right, bottom left in the image's pixels; null: uncropped) and
 * filtered.
 */
data class CapturedDocument(val id: Long, val image: Bitmap, val previewBitmap: Bitmap, val corners: List<PointF>?, val filter: DocFilter)

/** A page of the PDF, as copy certification lists it. */
data class PdfPageItem(val image: Bitmap, val isSelected: Boolean, val isEdited: Boolean)

/**
 * generatePdf creates this with every item unselected and unedited, and with certification hidden,
 * required and not yet given.
 */
data class PdfGeneratorState(
    val name: String,
    val items: List<PdfPageItem>,
    val generatedPdf: GeneratedPdf?,
    val showCopyCertification: Boolean,
    val requiresCopyCertification: Boolean,
    val isCertifiedCopy: Boolean,
)

sealed class CameraEvent {
    object ToggleFlash : CameraEvent()
    /** Closes the page-limit prompt. */
    object Close : CameraEvent()
    object Complete : CameraEvent()
    object SelectAll : CameraEvent()
    object Rotate : CameraEvent()
    object Delete : CameraEvent()
    /**
     * Toggles the selection of the item at index; an index outside the items changes nothing.
     */
    data class PageSelected(val index: Int) : CameraEvent()
    /**
     * Unchecking also clears isCertifiedCopy, while checking leaves it as it was.
     */
    data class CopyCertificationChanged(val checked: Boolean) : CameraEvent()
    data class Crop(val corners: List<PointF>) : CameraEvent()
    data class ApplyFilter(val filter: DocFilter) : CameraEvent()
    data class NameChanged(val name: String) : CameraEvent()
}

sealed class CameraAction {
    data class DocPickedAction(val doc: CapturedDocument) : CameraAction()
    /**
     * end is an index into the list after the removal; for example, [A, B, C] with start 0 and end
     * 2 becomes [B, C, A]. Indexes out of range throw.
     */
    data class PageMovedAction(val start: Int, val end: Int) : CameraAction()
    /** A gesture on the edited page starts (true) or ends. */
    data class EditingChanged(val editing: Boolean) : CameraAction()
    /** The camera's picture: a new page, or with [retake] the edited page's replacement. */
    data class PageCaptured(val image: Bitmap, val retake: Boolean) : CameraAction()
}

sealed class CameraEffect {
    /** Copy certification is complete. */
    object Done : CameraEffect()
}

/** The pages taken, their edits and the PDF made of them, shared by the screens of camera_graph. */
class CameraViewModel(@Suppress("UNUSED_PARAMETER") context: ViewModelContext) : ViewModel() {
    constructor(@Suppress("UNUSED_PARAMETER") scope: NavGraphScope, context: ViewModelContext) : this(context)

    private val mutableState = MutableStateFlow(CameraState(emptyList(), CameraFlashMode.FLASH_OFF, false, null, null))
    val state: StateFlow<CameraState> = mutableState
    /**
     * A second holder of the same state for LiveData observers; cameraState and events are this
     * same LiveData.
     */
    private val liveState = MutableLiveData(mutableState.value)
    val cameraState: LiveData<CameraState> = liveState
    val events: LiveData<CameraState> = liveState
    val pages: LiveData<List<DocPageThumbnail>> = liveState.map { s ->
        s.docCapturedList.map { DocPageThumbnail(it.id == s.imageEditorState?.editingPage?.id, it) }
    }.distinctUntilChanged()

    /**
     * trySend on a full buffered channel drops Done rather than waiting.
     */
    private val effectChannel = Channel<CameraEffect>(Channel.BUFFERED)
    val effects: Flow<CameraEffect> = effectChannel.receiveAsFlow()

    /**
     * Serializes edits, so each transform starts from the page the previous edit produced.
     */
    private val edits = Mutex()
    private var editing = false
    /**
     * Each page gets a distinct id from this counter, even after deletions; edits, deletes and
     * retakes find pages by these ids.
     */
    private var nextId = 0L

    /** Changes the state; on the main thread only. */
    private fun set(transform: (CameraState) -> CameraState) {
        mutableState.value = transform(mutableState.value)
        // Both holders receive the same value; assigning LiveData.value off the main thread
        // throws.
        liveState.value = mutableState.value
    }

    /**
     * Does nothing until a PDF exists, since a null pdfGeneratorState stays null.
     */
    private fun pdf(transform: (PdfGeneratorState) -> PdfGeneratorState) =
        set { s -> s.copy(pdfGeneratorState = s.pdfGeneratorState?.let(transform)) }

    /** Replaces the edited page by [transform]'s page, its preview made again off the main thread. */
    private fun edit(transform: (CapturedDocument) -> CapturedDocument) = viewModelScope.launch {
        edits.withLock {
            // The edited page is read inside the lock, after earlier edits have landed; with no
            // page being edited, the edit is dropped.
            val page = state.value.imageEditorState?.editingPage ?: return@withLock
            // The transform and the render both run on the Default dispatcher, keeping large
            // bitmaps off the main thread; set then runs back on viewModelScope's main dispatcher.
            val edited = withContext(Dispatchers.Default) { render(transform(page)) }
            // Matches by id, so the page is still replaced if it was moved while the edit ran.
            set { s -> s.copy(docCapturedList = s.docCapturedList.map { if (it.id == page.id) edited else it }, imageEditorState = ImageEditorState(edited)) }
        }
    }

    private fun render(page: CapturedDocument): CapturedDocument {
        // The preview always derives from the untouched image, cropped first and then filtered, so
        // changing one step keeps the other.
        val cropped = page.corners?.let { DocOperationUtil.cropBitmap(page.image, it) } ?: page.image
        return page.copy(previewBitmap = DocOperationUtil.applyFilter(cropped, page.filter))
    }

    fun onEvent(event: CameraEvent) {
        when (event) {
            // Cycles through CameraFlashMode in declaration order and wraps around; for example,
            // with three modes, ordinal 2 goes to (2 + 1) % 3 = 0.
            CameraEvent.ToggleFlash -> set { s -> s.copy(flashMode = CameraFlashMode.values().let { it[(s.flashMode.ordinal + 1) % it.size] }) }
            CameraEvent.Close -> set { it.copy(hasShownLowMemoryPrompt = true) }
            CameraEvent.Rotate -> edit { page ->
                val height = page.image.height.toFloat()
                // Corners follow a clockwise quarter turn, (x, y) to (height − y, x), using the
                // old height; in a 100-pixel-high image, (0, 0) moves to (100, 0).
                page.copy(image = DocOperationUtil.rotate(page.image, 90), corners = page.corners?.map { PointF(height - it.y, it.x) })
            }
            CameraEvent.Delete -> set { s ->
                val index = s.docCapturedList.indexOfFirst { it.id == s.imageEditorState?.editingPage?.id }
                if (index < 0) return@set s
                val left = s.docCapturedList.filterIndexed { i, _ -> i != index }
                // The editor moves to the page that took the deleted page's place, or to the new
                // last page. For example, deleting index 2 of 3 pages opens index 1; with no pages
                // left, getOrNull(-1) closes the editor.
                s.copy(docCapturedList = left, imageEditorState = left.getOrNull(index.coerceAtMost(left.size - 1))?.let(::ImageEditorState))
            }
            is CameraEvent.Crop -> edit { it.copy(corners = event.corners) }
            is CameraEvent.ApplyFilter -> edit { it.copy(filter = event.filter) }
            is CameraEvent.NameChanged -> pdf { it.copy(name = event.name) }
            is CameraEvent.CopyCertificationChanged ->
                pdf { it.copy(showCopyCertification = event.checked, isCertifiedCopy = it.isCertifiedCopy && event.checked) }
            is CameraEvent.PageSelected -> pdf { p ->
                p.copy(items = p.items.mapIndexed { i, item -> if (i == event.index) item.copy(isSelected = !item.isSelected) else item })
            }
            CameraEvent.SelectAll -> pdf { p -> p.copy(items = p.items.map { it.copy(isSelected = true) }) }
            CameraEvent.Complete -> {
                // The pages are marked edited and the copy certified before Done is sent, so a
                // collector reacting to Done sees the final state.
                pdf { p -> p.copy(isCertifiedCopy = true, items = p.items.map { it.copy(isEdited = true) }) }
                effectChannel.trySend(CameraEffect.Done)
            }
        }
    }

    fun dispatch(action: CameraAction) {
        when (action) {
            // A page is not swapped under a gesture on the edited one.
            is CameraAction.DocPickedAction -> if (!editing) set { s ->
                s.copy(imageEditorState = s.docCapturedList.firstOrNull { it.id == action.doc.id }?.let(::ImageEditorState))
            }
            is CameraAction.PageMovedAction -> set { s ->
                s.copy(docCapturedList = s.docCapturedList.toMutableList().apply { add(action.end, removeAt(action.start)) })
            }
            is CameraAction.EditingChanged -> editing = action.editing
            is CameraAction.PageCaptured -> set { s ->
                val page = CapturedDocument(nextId++, action.image, action.image, null, DocFilter.None)
                // A retake swaps the edited page, by id, for a fresh uncropped and unfiltered page
                // that the editor then shows. Without an edited page, a retake counts as a new
                // capture and still obeys the page limit.
                val replaced = s.imageEditorState?.editingPage?.id
                when {
                    action.retake && replaced != null ->
                        s.copy(docCapturedList = s.docCapturedList.map { if (it.id == replaced) page else it }, imageEditorState = ImageEditorState(page))
                    s.canCaptureMore() -> s.copy(docCapturedList = s.docCapturedList + page)
                    else -> s
                }
            }
        }
    }

    /** Makes the PDF of the pages, named [name], for the save screen. */
    suspend fun generatePdf(name: String) {
        // The PDF and its listed items use the previews, which are cropped and filtered, read once
        // before the background write.
        val pages = state.value.docCapturedList.map { it.previewBitmap }
        val pdf = withContext(Dispatchers.Default) { GeneratedPdf.write(pages) }
        // Replaces any earlier PDF state, resetting name changes, selections and certification.
        set { s ->
            s.copy(pdfGeneratorState = PdfGeneratorState(name, pages.map { PdfPageItem(it, false, false) }, pdf,
                showCopyCertification = false, requiresCopyCertification = true, isCertifiedCopy = false))
        }
    }
}
