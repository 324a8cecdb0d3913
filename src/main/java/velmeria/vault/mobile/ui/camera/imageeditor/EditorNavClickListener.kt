/*
 * Maps an integer kind to one editor action. 0 pops the back stack, 1 opens the camera for a
 * retake, 2 sends Rotate to the view model, and any other value sends Delete.
 */
package velmeria.vault.mobile.ui.camera.imageeditor

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import velmeria.vault.mobile.ui.camera.CameraEvent
import velmeria.vault.mobile.util.navigateSafely

class EditorNavClickListener(private val fragment: ImageEditorFragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when(kind) {
            0-> {
                NavHostFragment.findNavController(fragment).popBackStack()
            }
            1 -> {
                // Passing true puts retake=true into the navigation arguments Bundle.
                val directions = ImageEditorDirections.openCameraAction(true)
                NavHostFragment.findNavController(fragment).navigateSafely(directions)
            }
            2 -> {
                fragment.viewModel.onEvent(CameraEvent.Rotate)
            }
            else -> {
                fragment.viewModel.onEvent(CameraEvent.Delete)
            }
        }
    }

}
