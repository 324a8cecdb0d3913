/*
 * Holds the image editor screen's views, all handed in ready-made; nothing here inflates or looks
 * up views. Fields group by prefix: crop, cropApply, cropCancel, cropLayout, cropTitleLayout and
 * croppingView go with cropping, while filter, filterPicker and the filters fields go with
 * filters. The rest are the shared controls, the editing view and the thumbnails list. The root
 * and loadingFrame are both LoadingFrameLayout.
 */
package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import velmeria.vault.mobile.ui.camera.imageeditor.DocCropView
import velmeria.vault.mobile.ui.camera.imageeditor.DocEditingView
import velmeria.vault.mobile.ui.camera.imageeditor.ImageEditorFilterPickerView
import velmeria.vault.mobile.ui.view.AutoCleanupRecyclerView
import velmeria.vault.mobile.ui.view.LoadingFrameLayout

/** The image editor's binding (layout image_editor_fragment), made by ImageEditorFragmentBinder. */
class ImageEditorFragmentBinding(
    private val rootView: LoadingFrameLayout,
    val back: ImageView,
    val bottomLayout: ConstraintLayout,
    val crop: ImageView,
    val cropApply: TextView,
    val cropCancel: ImageView,
    val cropLayout: ConstraintLayout,
    val cropTitleLayout: ConstraintLayout,
    val croppingView: DocCropView,
    val delete: ImageView,
    val editingImage: DocEditingView,
    val loadingFrame: LoadingFrameLayout,
    val filter: ImageView,
    val filterPicker: ImageEditorFilterPickerView,
    val filtersApply: TextView,
    val filtersCancel: ImageView,
    val filtersImage: ImageView,
    val filtersLayout: ConstraintLayout,
    val filtersTitleLayout: ConstraintLayout,
    val imageThumbnails: AutoCleanupRecyclerView,
    val pageNum: TextView,
    val retake: TextView,
    val rotate: ImageView,
    val titleLayout: ConstraintLayout,
) : ViewBinding {
    override fun getRoot() = rootView
}
