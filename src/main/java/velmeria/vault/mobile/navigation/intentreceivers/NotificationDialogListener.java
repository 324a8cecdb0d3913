/*
 * Two shared click listeners are told apart by an action code. Code 0 reads
 * NotificationIntentReceiver's companion and returns, while any other code returns at once. The
 * dialog and pressed button are ignored.
 */
package velmeria.vault.mobile.navigation.intentreceivers;

import android.content.DialogInterface;


public final class NotificationDialogListener implements DialogInterface.OnClickListener {

    public static final NotificationDialogListener NOTIFICATION = new NotificationDialogListener(0);
    public static final NotificationDialogListener CAMERA = new NotificationDialogListener(1);


    public final int action;
    public NotificationDialogListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                // Only reads the owning class; the dialog needs no further handling.
                NotificationIntentReceiver.Companion notificationCompanion = NotificationIntentReceiver.Companion;
                return;
            // CAMERA's code 1 ends here without touching anything.
            default:
                return;
        }
    }
}
