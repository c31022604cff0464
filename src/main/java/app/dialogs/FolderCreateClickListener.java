/*
 * Checks the typed folder name when OK is pressed and, if it passes, creates the folder. The
 * checks run in order: empty, invalid, already existing. Each failure shows a toast and leaves the
 * dialog open. A valid name is created either through the SAF flow, where FolderCreateCallback
 * finishes the job, or directly with File.mkdirs; both success routes end in
 * CreateFolderDialog.notifyCreated.
 */
package app.dialogs;

import android.view.View;
import android.widget.EditText;

import com.qualedex.screen.capture.R;

import app.prefs.UtilsKt;

import java.io.File;

public final class FolderCreateClickListener implements View.OnClickListener {
    public final CreateFolderDialogSetup owner;

    public FolderCreateClickListener(CreateFolderDialogSetup createFolderDialogSetup) {
        this.owner = createFolderDialogSetup;
    }

    @Override
    public final void onClick(View view) {
        View rootView = this.owner.view;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootView, "view");
        EditText editText = (EditText) rootView.findViewById(R.id.folder_name);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "view.folder_name");
        String trimmedValue = UtilsKt.getTrimmedValue(editText);
        if (trimmedValue.length() == 0) {
            CreateFolderDialog createFolderDialog = this.owner.dialog;
            UtilsKt.toastDefault(createFolderDialog.activity, R.string.enter_name, 0);
        } else if (!UtilsKt.isValidFileName(trimmedValue)) {
            CreateFolderDialog createFolderDialog = this.owner.dialog;
            UtilsKt.toastDefault(createFolderDialog.activity, R.string.invalid_name, 0);
        } else if (new File(this.owner.dialog.path, trimmedValue).exists()) {
            CreateFolderDialog createFolderDialog = this.owner.dialog;
            UtilsKt.toastDefault(createFolderDialog.activity, R.string.name_taken, 0);
        } else {
            CreateFolderDialog createFolderDialog = this.owner.dialog;
            // For example, a path of "/sdcard/Movies" and the name "Clips" give
            // "/sdcard/Movies/Clips".
            String newPath = createFolderDialog.path + "/" + trimmedValue;
            androidx.appcompat.app.AlertDialog alertDialog = this.owner.alertDialog;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(alertDialog, "this");
            try {
                if (UtilsKt.needWritePermission(createFolderDialog.activity, newPath)) {
                    // When writing needs granted access, creation is handed to
                    // FolderCreateCallback through handleSafDialog, and no notification happens
                    // here.
                    UtilsKt.handleSafDialog(createFolderDialog.activity, newPath, new FolderCreateCallback(createFolderDialog, newPath, alertDialog));
                } else if (new File(newPath).mkdirs()) {
                    createFolderDialog.notifyCreated(alertDialog, newPath);
                } else {
                    UtilsKt.toastDefault(createFolderDialog.activity, R.string.unknown_error_occurred, 0);
                }
            } catch (Exception e) {
                // Any exception during creation becomes an error toast instead of escaping the
                // click handler.
                UtilsKt.showErrorToast(createFolderDialog.activity, e.toString(), 1);
            }
        }
    }
}
