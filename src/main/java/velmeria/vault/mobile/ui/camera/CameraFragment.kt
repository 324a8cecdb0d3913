/*
 * The camera screen wires five buttons to CameraClickListener by list position and renders the
 * shared CameraViewModel's state. Captured frames come back through CaptureCallback into the view
 * model. In retake mode, capture stays enabled, the page preview and the low-memory prompt stay
 * hidden, and a successful capture returns to the editor. Otherwise pages accumulate and can be
 * saved as a PDF.
 */
package velmeria.vault.mobile.ui.camera

import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.ui.camera.imageeditor.DocOperationUtil
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.util.navigateSafe
import velmeria.vault.mobile.util.showSnackbar

/**
 * The camera, start of camera_graph: takes the pages of a new document, up to 75; with the
 * argument retake, the page taken replaces the one being edited.
 */
class CameraFragment(viewModelFactory: ViewModelProvider.Factory? = null) :
    AppStateFragment(R.layout.camera_fragment, viewModelFactory) {

    /**
     * Scoped to the camera_graph back-stack entry, so the other screens of that graph see the same
     * pages.
     */
    val viewModel: CameraViewModel by createNavGraphViewModel(viewModelFactory, R.id.camera_graph) { CameraViewModel(it) }

    val vibrator: Vibrator? get() = context?.getSystemService(Vibrator::class.java)

    /** The device's camera while the view lives. */
    var camera: BackCamera? = null

    /**
     * Reads as false when there are no arguments or no retake key.
     */
    val retake get() = arguments?.getBoolean("retake") == true

    override fun getNavigationOptions() = NavigationConfig.NavigationOptions.NONE

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        camera = BackCamera(requireContext())
        // Each button's kind is its index in this list; for example, camera_flash gets 2.
        // Reordering the list changes the kind that each button receives.
        listOf(R.id.camera_exit, R.id.camera_capture, R.id.camera_flash, R.id.camera_low_memory_close, R.id.camera_save)
            .forEachIndexed { kind, id -> view.findViewById<View>(id).setOnClickListener(CameraClickListener(this, kind)) }
        view.findViewById<View>(R.id.camera_pages).setOnClickListener {
            // Opens the editor on the last page taken; with no pages, the tap does nothing.
            viewModel.state.value.docCapturedList.lastOrNull()?.let {
                viewModel.dispatch(CameraAction.DocPickedAction(it))
                findNavController().navigateSafe(R.id.openImageEditor)
            }
        }
        viewModel.cameraState.observe(viewLifecycleOwner) { state ->
            camera?.flashMode = state.flashMode.mode
            view.findViewById<ImageView>(R.id.camera_flash).setImageResource(state.flashMode.background)
            view.findViewById<View>(R.id.camera_capture).isEnabled = retake || state.canCaptureMore()
            // The prompt shows only when not retaking, no more pages fit, and the user has not
            // closed the prompt yet.
            view.findViewById<View>(R.id.camera_low_memory).isVisible = !retake && !state.canCaptureMore() && !state.hasShownLowMemoryPrompt
            val last = state.docCapturedList.lastOrNull()
            view.findViewById<ImageView>(R.id.camera_pages).apply { isVisible = last != null && !retake; setImageBitmap(last?.previewBitmap) }
            view.findViewById<TextView>(R.id.camera_page_count).text = state.docCapturedList.size.toString()
            view.findViewById<View>(R.id.camera_save).isEnabled = last != null
        }
    }

    override fun onDestroyView() {
        // Cleared with the view, so the next onAppInitialized creates a new BackCamera.
        camera = null
        super.onDestroyView()
    }

    /** Leaves the camera: a retake goes back to the editor, else the camera flow closes. */
    fun handleExit() {
        // The inclusive pop removes the whole camera_graph, including this start screen.
        if (retake) findNavController().popBackStack() else findNavController().popBackStack(R.id.camera_graph, true)
    }

    /** Makes the PDF of the pages, named [name], and opens the save screen. */
    suspend fun saveDocument(name: String) {
        viewModel.generatePdf(name)
        findNavController().navigateSafe(R.id.openSavePdf)
    }

    companion object
}

/** The camera's picture, upright, becomes a page; after a retake the editor shows it. */
class CaptureCallback(private val fragment: CameraFragment) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        // use closes the ImageProxy once the bitmap exists; rotating by the frame's
        // rotationDegrees makes the page upright.
        val picture = image.use { DocOperationUtil.rotate(it.toBitmap(), it.imageInfo.rotationDegrees) }
        // The callback can arrive after the fragment is removed; the picture is then dropped, and
        // neither the view model nor navigation is touched.
        if (!fragment.isAdded) return
        fragment.viewModel.dispatch(CameraAction.PageCaptured(picture, fragment.retake))
        if (fragment.retake) fragment.findNavController().popBackStack()
    }

    override fun onError(exception: ImageCaptureException) {
        // Only a snackbar is shown: no page is added, and a retake stays on the camera.
        fragment.activity?.showSnackbar(R.string.camera_capture_failed, null)
    }
}
