/*
 * Finishes folder creation once the SAF access step reports back. Given true, it resolves a
 * DocumentFile for the parent path, creates the new directory there and reports it through the
 * owner's notifyCreated. Given false, it does nothing and the dialog stays open.
 */
package app.dialogs;

import com.qualedex.screen.capture.R;

import app.prefs.UtilsKt;

public final class FolderCreateCallback extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
    public final CreateFolderDialog owner;
    public final String path;
    public final androidx.appcompat.app.AlertDialog dialog;

    public FolderCreateCallback(CreateFolderDialog createFolderDialog, String path, androidx.appcompat.app.AlertDialog alertDialog) {
        super(1);
        this.owner = createFolderDialog;
        this.path = path;
        this.dialog = alertDialog;
    }

    @Override
    public kotlin.Unit invoke(Boolean obj) {
        if (((Boolean) obj).booleanValue()) {
            try {
                androidx.documentfile.provider.DocumentFile documentFileFromTree = UtilsKt.getDocumentFile(this.owner.activity, UtilsKt.getParentPath(this.path));
                // createDirectory returns null on failure, and a null parent document falls
                // through to the same generic error toast; only a non-null result counts as
                // success.
                if ((documentFileFromTree != null ? documentFileFromTree.createDirectory(UtilsKt.getFileName(this.path)) : null) != null) {
                    CreateFolderDialog createFolderDialog = this.owner;
                    androidx.appcompat.app.AlertDialog alertDialog = this.dialog;
                    createFolderDialog.notifyCreated(alertDialog, this.path);
                } else {
                    UtilsKt.toastDefault(this.owner.activity, R.string.unknown_error_occurred, 0);
                }
            } catch (SecurityException e) {
                // A SecurityException from the document provider is shown as an error toast
                // instead of propagating.
                UtilsKt.showErrorToast(this.owner.activity, e.toString(), 1);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
