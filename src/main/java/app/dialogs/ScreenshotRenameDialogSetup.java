/*
 * Runs once the screenshot rename dialog is set up. It opens the keyboard on the title field and
 * gives the OK button a ScreenshotRenameClickListener, so the dialog stays open while input is
 * checked.
 */
package app.dialogs;

import android.view.View;
import android.widget.EditText;

import com.qualedex.screen.capture.R;

import app.prefs.UtilsKt;

public final class ScreenshotRenameDialogSetup extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final androidx.appcompat.app.AlertDialog alertDialog;
    public final ScreenshotRenameDialog dialog;
    public final View view;

    public ScreenshotRenameDialogSetup(androidx.appcompat.app.AlertDialog alertDialog, ScreenshotRenameDialog screenshotRenameDialog, View view) {
        super(0);
        this.alertDialog = alertDialog;
        this.dialog = screenshotRenameDialog;
        this.view = view;
    }

    @Override
    public kotlin.Unit invoke() {
        androidx.appcompat.app.AlertDialog alertDialog = this.alertDialog;
        View rootView = this.view;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootView, "view");
        EditText editText = (EditText) rootView.findViewById(R.id.et_rename_record_title);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "view.et_rename_record_title");
        UtilsKt.showKeyboard(alertDialog, editText);
        // -1 is DialogInterface.BUTTON_POSITIVE; getButton returns null until the dialog has been
        // created, so this must run after it is shown.
        alertDialog.getButton(-1).setOnClickListener(new ScreenshotRenameClickListener(this));
        return kotlin.Unit.INSTANCE;
    }
}
