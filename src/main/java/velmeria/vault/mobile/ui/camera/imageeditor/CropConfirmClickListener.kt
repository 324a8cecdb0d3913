/*
 * Handles the confirm button of the crop tool in one of two modes. The mode is fixed by which
 * constructor is called. Mode 0 reads the page being edited from the view model and launches the
 * loader from setupCropViewLoader on the fragment's lifecycleScope, wrapped by loadingUtil. Mode 1
 * checks the crop area on DocCropView, sends a Crop event with the cropped page and hides the crop
 * layout.
 */
package velmeria.vault.mobile.ui.camera.imageeditor

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.launch
import velmeria.vault.mobile.ui.camera.CameraEvent
import velmeria.vault.mobile.util.showSnackbar

class CropConfirmClickListener : View.OnClickListener {

    // 0 opens the crop view for the editing page, otherwise the crop is applied.
    private val kind: Int
    private val fragment: ImageEditorFragment
    private val croppingView: DocCropView
    private val cropLayout: ConstraintLayout

    /**
     * The fragment-first parameter order selects mode 0, so swapping arguments changes behaviour.
     */
    constructor(fragment: ImageEditorFragment, croppingView: DocCropView, cropLayout: ConstraintLayout) {
        kind = 0
        this.fragment = fragment
        this.croppingView = croppingView
        this.cropLayout = cropLayout
    }

    /**
     * The cropping-view-first parameter order selects mode 1.
     */
    constructor(croppingView: DocCropView, fragment: ImageEditorFragment, cropLayout: ConstraintLayout) {
        kind = 1
        this.croppingView = croppingView
        this.fragment = fragment
        this.cropLayout = cropLayout
    }

    override fun onClick(v: View?) {
        when(kind) {
            0 -> {
                // The !! throws if imageEditorState is null, so mode 0 needs an editing page
                // already in state.
                val editingPage = fragment.viewModel.state.value.imageEditorState!!.editingPage
                val loader = setupCropViewLoader(croppingView, editingPage, cropLayout)
                fragment.lifecycleScope.launch(block = loadingUtil(fragment, loader))
            }
            else -> {
                // On an invalid area only a snackbar is shown and the crop layout stays visible.
                if (!croppingView.hasValidCropArea()) {
                    fragment.requireActivity().showSnackbar(R.string.image_editor_crop_not_valid_area, null)
                } else {
                    val croppedPage = croppingView.cropPage()
                    fragment.viewModel.onEvent(CameraEvent.Crop(croppedPage))
                    cropLayout.visibility = View.GONE
                }
            }
        }



    }
}
