/*
 * Two shared click listeners are told apart by an action code, and the dialog and button arguments
 * are ignored. Code 0 reads CameraFragment's companion.
 */
package velmeria.vault.mobile.ui.camera;

import android.content.DialogInterface;

import velmeria.vault.mobile.ui.workflowtask.esignature.ESignatureSAMLDialogFragment;

public final class CameraDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public CameraDialogListener(int action) {
        this.action = action;
    }

    public static final CameraDialogListener CAMERA = new CameraDialogListener(0);
    public static final CameraDialogListener E_SIGNATURE = new CameraDialogListener(1);

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                // Only reads the owning class; the dialog needs no further handling.
                CameraFragment.Companion companion = CameraFragment.Companion;
                return;
            // E_SIGNATURE's code 1, and any other code, reads
            // ESignatureSAMLDialogFragment.initMarker and returns.
            default:
                int initMarker = ESignatureSAMLDialogFragment.initMarker;
                return;
        }

    }


}
