/*
 * Routes taps on the camera screen's buttons to CameraFragment actions. The action is picked by
 * the integer id passed in when the listener is made.
 */
package velmeria.vault.mobile.ui.camera

import android.os.VibrationEffect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.velmeria.vault.mobile.limited.R
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

class CameraClickListener(
    private val fragment: CameraFragment,
    private val id: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Any id other than 0 to 3, such as 4 or -1, falls through to the save branch.
        when (id) {
            0 -> fragment.handleExit()
            1 -> {
                // A short haptic tick before capture, skipped when the fragment has no vibrator.
                fragment.vibrator?.vibrate(
                    VibrationEffect.createOneShot(
                        /* milliseconds = */ 50,
                        /* amplitude = */ 10
                    )
                )
                // The capture result is handled by CaptureCallback on the main thread, and nothing
                // happens when camera is null.
                fragment.camera?.takePicture(
                    ContextCompat.getMainExecutor(fragment.requireContext()),
                    CaptureCallback(fragment)
                )
            }
            2 -> fragment.viewModel.onEvent(CameraEvent.ToggleFlash)
            3 -> fragment.viewModel.onEvent(CameraEvent.Close)
            else -> {
                // A 12-hour time such as "3:05 PM", which is put into the default document name.
                val andNow = LocalDateTime.now().format(
                    DateTimeFormatter.ofPattern("h:mm a")
                ).toString()
                val file = fragment.requireContext().getString(
                    R.string.pdf_generation_default_document_name, andNow
                )
                // Saving runs in the view lifecycle scope, so it is cancelled if the fragment's
                // view is destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.saveDocument(
                        file
                    )
                }
            }
        }
    }
}
