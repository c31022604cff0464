/*
 * Cancel listener for a PermissionActivity dialog. On cancel it runs the given callback first and
 * only then finishes the activity, so the callback still runs against an activity that has not
 * been asked to finish.
 */
package app.capture.ui;

import android.content.DialogInterface;
import android.view.View;

import com.qualedex.screen.capture.PermissionActivity;

import kotlin.jvm.functions.Function0;

public final class PermissionDialogCancelListener implements DialogInterface.OnCancelListener {

    public final PermissionActivity activity;
    public final View view;
    public final Function0 callback;

    public PermissionDialogCancelListener(PermissionActivity permissionActivity, View view, Function0 callback) {
        this.activity = permissionActivity;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.callback.invoke();
        this.activity.finish();
    }
}
