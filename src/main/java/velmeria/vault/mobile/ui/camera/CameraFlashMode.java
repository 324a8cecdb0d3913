/*
 * Pairs each CameraX ImageCapture flash mode with the drawable resource that shows it. One
 * constant therefore gives both the value passed to the camera and its icon.
 */
package velmeria.vault.mobile.ui.camera;

import androidx.camera.core.ImageCapture;

import com.velmeria.vault.mobile.limited.R;

public enum CameraFlashMode {
    FLASH_ON(ImageCapture.FLASH_MODE_ON, R.drawable.ic_flash_on),
    FLASH_OFF(ImageCapture.FLASH_MODE_OFF, R.drawable.ic_flash_off),
    FLASH_AUTO(ImageCapture.FLASH_MODE_AUTO, R.drawable.ic_flash_auto);

    private final int mode;

    private final int background;

    /**
     * Returns a drawable resource id.
     */
    public final int getBackground() {
        return this.background;
    }

    public final int getMode() {
        return this.mode;
    }

    private CameraFlashMode(int mode, int background) {
        this.mode = mode;
        this.background = background;
    }

}
