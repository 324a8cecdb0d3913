/*
 * Navigation directions that carry a retake flag to the camera destination.
 */
package velmeria.vault.mobile.ui.camera.imageeditor

import android.os.Bundle
import androidx.navigation.NavDirections
import com.velmeria.vault.mobile.limited.R

class ImageEditorDirections private constructor() {
  public data class OpenCameraFragment(
    public val retake: Boolean,
  ) : NavDirections {
    /**
     * The no-argument form defaults retake to false.
     */
    public constructor() : this(false)

    public override val actionId: Int
      get() = R.id.openCameraFragment

    /**
     * Each read builds a new Bundle holding retake under the key "retake".
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("retake", this.retake)
        return result
      }
  }

  companion object {
    public fun openCameraAction(retake: Boolean): NavDirections = OpenCameraFragment(retake)
  }

}
