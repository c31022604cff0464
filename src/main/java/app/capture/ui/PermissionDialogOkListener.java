/*
 * Button listener for a PermissionActivity dialog. Any button closes the dialog, runs the given
 * callback, and finishes the activity; the button index is ignored.
 */
package app.capture.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.qualedex.screen.capture.PermissionActivity;

import kotlin.jvm.functions.Function0;

public final class PermissionDialogOkListener implements DialogInterface.OnClickListener {

    public final AlertDialog dialog;
    public final PermissionActivity activity;
    public final View view;
    public final Function0 callback;

    public PermissionDialogOkListener(AlertDialog alertDialog, PermissionActivity permissionActivity, View view, Function0 callback) {
        this.dialog = alertDialog;
        this.activity = permissionActivity;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Dismissing here also fires any dismiss listener attached to the dialog, such as one that
        // saves a checkbox state.
        this.dialog.dismiss();
        this.callback.invoke();
        this.activity.finish();
    }
}
