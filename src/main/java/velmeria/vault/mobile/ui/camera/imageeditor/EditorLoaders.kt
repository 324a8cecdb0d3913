package velmeria.vault.mobile.ui.camera.imageeditor

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.CoroutineScope
import velmeria.vault.mobile.ui.camera.CapturedDocument
import velmeria.vault.mobile.ui.view.LoadingFrameLayout

// The editor's panels as its listeners open them, and the names they call helpers by.

/** Loads [page] into the crop view and shows the crop panel. */
fun setupCropViewLoader(croppingView: DocCropView, page: CapturedDocument, cropLayout: ConstraintLayout): suspend () -> Unit = {
    croppingView.setPage(page.image, page.corners)
    cropLayout.visibility = View.VISIBLE
}

/** Opens the filters panel for [page]; setupFiltersView shows the loading frame while it builds the previews. */
fun setupFiltersViewLoader(fragment: ImageEditorFragment, page: CapturedDocument, filterPicker: ImageEditorFilterPickerView, filterLayout: ConstraintLayout): suspend () -> Unit =
    { fragment.setupFiltersView(page, filterPicker, filterLayout) }

/** [loader] as the block a coroutine of the editor runs. */
@Suppress("UNUSED_PARAMETER")
fun loadingUtil(fragment: ImageEditorFragment, loader: suspend () -> Unit): suspend CoroutineScope.() -> Unit = { loader() }

fun LoadingFrameLayout.setLoading(loading: Boolean) {
    this.loading = loading
}
