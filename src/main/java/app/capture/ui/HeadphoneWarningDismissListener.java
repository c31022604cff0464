/*
 * Dismiss listener for the headphone warning dialog that saves the opposite of the checkbox state
 * into HEADPHONE_WARNING. AudioPermissionHandler reads that preference later.
 */
package app.capture.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.prefs.PrefsKt;

import com.qualedex.screen.capture.PermissionActivity;
import com.qualedex.screen.capture.R;

import kotlin.jvm.functions.Function0;

public final class HeadphoneWarningDismissListener
        implements DialogInterface.OnDismissListener {

    public final PermissionActivity activity;
    public final View view;
    public final Function0 callback;

    public HeadphoneWarningDismissListener(PermissionActivity permissionActivity, View view, Function0 callback) {
        this.activity = permissionActivity;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // A dismiss listener runs however the dialog closes, so the checkbox is always saved. The
        // view must contain R.id.checkbox, or the cast lookup fails. A stored false makes
        // AudioPermissionHandler's check fail on later runs, and it finishes without the dialog.
        PermissionActivity permissionActivity = this.activity;
        View view = this.view;
        // The warning keeps showing while the checkbox stays unchecked
        PrefsKt.getSharedPref(permissionActivity).edit().putBoolean("HEADPHONE_WARNING", !((AppCompatCheckBox) view.findViewById(R.id.checkbox)).isChecked()).apply();
    }
}
