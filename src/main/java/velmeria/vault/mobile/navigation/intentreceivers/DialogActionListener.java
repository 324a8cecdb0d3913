/*
 * One click listener class serves three dialog uses, told apart by the action code given to the
 * constructor. onClick ignores the dialog and the pressed button and switches on that code: 0 does
 * nothing, 1 reads CameraFragment's companion, and any other code reads WebViewDialogs.initMarker.
 */
package velmeria.vault.mobile.navigation.intentreceivers;

import android.content.DialogInterface;

import velmeria.vault.mobile.ui.camera.CameraFragment;
import velmeria.vault.mobile.ui.webview.WebViewDialogs;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public static final DialogActionListener NO_OP = new DialogActionListener(0);
    public static final DialogActionListener CAMERA = new DialogActionListener(1);
    public static final DialogActionListener WEBVIEW = new DialogActionListener(2);


    public final int action;
    public DialogActionListener(int action) {
        this.action = action;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:

                break;
            case 1:
                // Only reads the owning class; the dialog needs no further handling.
                CameraFragment.Companion companion = CameraFragment.Companion;
                break;
            // WEBVIEW's code 2 lands in this default branch, as does any code other than 0 and 1.
            default:
                int initMarker = WebViewDialogs.initMarker;
                return;
        }
    }

}
