/*
 * Runs once the folder dialog is set up. It opens the keyboard on the folder-name field and swaps
 * the OK button's click handler for FolderCreateClickListener, so the dialog stays open until
 * creation succeeds.
 */
package app.dialogs;

import android.view.View;
import android.widget.EditText;

import com.qualedex.screen.capture.R;

import app.prefs.UtilsKt;

public final class CreateFolderDialogSetup extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final androidx.appcompat.app.AlertDialog alertDialog;
    public final CreateFolderDialog dialog;
    public final View view;

    public CreateFolderDialogSetup(androidx.appcompat.app.AlertDialog alertDialog, CreateFolderDialog createFolderDialog, View view) {
        super(0);
        this.alertDialog = alertDialog;
        this.dialog = createFolderDialog;
        this.view = view;
    }

    @Override
    public kotlin.Unit invoke() {
        androidx.appcompat.app.AlertDialog alertDialog = this.alertDialog;
        View rootView = this.view;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootView, "view");
        EditText editText = (EditText) rootView.findViewById(R.id.folder_name);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "view.folder_name");
        UtilsKt.showKeyboard(alertDialog, editText);
        // -1 is DialogInterface.BUTTON_POSITIVE. getButton returns null until the dialog has been
        // created, so this must run after the dialog is shown.
        alertDialog.getButton(-1).setOnClickListener(new FolderCreateClickListener(this));
        return kotlin.Unit.INSTANCE;
    }
}
