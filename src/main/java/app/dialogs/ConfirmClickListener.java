/*
 * Positive-button handler for MessageDialog: on a click it dismisses the dialog it was built for
 * and then runs that dialog's callback.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final MessageDialog dialog;

    public ConfirmClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MessageDialog messageDialog = dialog;
        messageDialog.alertDialog.dismiss();
        messageDialog.callback.invoke();
    }
}
