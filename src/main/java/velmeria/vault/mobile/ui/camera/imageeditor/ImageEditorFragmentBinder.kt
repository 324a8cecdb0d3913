/*
 * Builds an ImageEditorFragmentBinding by hand from the inflated root view. Each child is found by
 * id and cast to its declared view type, and a missing id fails at once with its resource name
 * instead of surfacing later as a null field. The root itself is treated as the loading frame, and
 * all views go to the binding constructor by position.
 */
package velmeria.vault.mobile.ui.camera.imageeditor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import databinding.ImageEditorFragmentBinding
import velmeria.vault.mobile.ui.view.AutoCleanupRecyclerView
import velmeria.vault.mobile.ui.view.LoadingFrameLayout

/**
 * Implementing the function type lets this object be passed directly wherever a View to binding
 * factory is expected, as viewBinding does in the fragment.
 */
object ImageEditorFragmentBinder : (View) -> ImageEditorFragmentBinding {
    override fun invoke(view: View): ImageEditorFragmentBinding {
        // requireChild searches this root's descendants, and because T is reified the cast is
        // checked, so a view of the wrong class throws ClassCastException.
        val back: ImageView = view.requireChild(R.id.back)
        val bottomLayout: ConstraintLayout = view.requireChild(R.id.bottom_layout)
        val crop: ImageView = view.requireChild(R.id.crop)
        val cropApply: TextView = view.requireChild(R.id.crop_apply)
        val cropCancel: ImageView = view.requireChild(R.id.crop_cancel)
        val cropLayout: ConstraintLayout = view.requireChild(R.id.crop_layout)
        val cropTitleLayout: ConstraintLayout = view.requireChild(R.id.crop_title_layout)
        val croppingView: DocCropView = view.requireChild(R.id.cropping_view)
        val delete: ImageView = view.requireChild(R.id.delete)
        val editingImage: DocEditingView = view.requireChild(R.id.editing_image)
        // The cast throws ClassCastException unless the layout's root is a LoadingFrameLayout.
        val loadingFrame = view as LoadingFrameLayout
        val filter: ImageView = view.requireChild(R.id.filter)
        val filterPicker: ImageEditorFilterPickerView = view.requireChild(R.id.filter_picker)
        val filtersApply: TextView = view.requireChild(R.id.filters_apply)
        val filtersCancel: ImageView = view.requireChild(R.id.filters_cancel)
        val filtersImage: ImageView = view.requireChild(R.id.filters_image)
        val filtersLayout: ConstraintLayout = view.requireChild(R.id.filters_layout)
        val filtersTitleLayout: ConstraintLayout = view.requireChild(R.id.filters_title_layout)
        val imageThumbnails: AutoCleanupRecyclerView = view.requireChild(R.id.image_thumbnails)
        val pageNum: TextView = view.requireChild(R.id.page_num)
        val retake: TextView = view.requireChild(R.id.retake)
        val rotate: ImageView = view.requireChild(R.id.rotate)
        val titleLayout: ConstraintLayout = view.requireChild(R.id.title_layout)
        // Arguments are positional and must follow the constructor's parameter order; the root
        // appears twice, first as the binding root and again as the loadingFrame view.
        return ImageEditorFragmentBinding(
                loadingFrame, back, bottomLayout, crop,
                cropApply, cropCancel, cropLayout, cropTitleLayout, croppingView,
                delete, editingImage, loadingFrame, filter, filterPicker,
                filtersApply, filtersCancel, filtersImage, filtersLayout, filtersTitleLayout,
                imageThumbnails, pageNum, retake, rotate, titleLayout
        )
    }

    // Looks up a required child view and fails with its resource name when it is missing.
    private inline fun <reified T : View> View.requireChild(id: Int): T =
            ViewBindings.findChildViewById<View>(this, id) as T?
                    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
}
