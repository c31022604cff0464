package app.dialogs;

import com.qualedex.screen.capture.R;

import app.prefs.UtilsKt;

/**
 * Finishes folder creation after the permission prompt; a false argument does nothing at all.
 */
public final class FolderCreateCallback extends p.l.c.i_2 implements p.l.b.l_2<Boolean, p.g> {
    public final CreateFolderDialog owner;
    public final String path;
    public final k.b.c.i_2 dialog;

    public FolderCreateCallback(CreateFolderDialog createFolderDialog, String path, k.b.c.i_2 alertDialog) {
        super(1);
        this.owner = createFolderDialog;
        this.path = path;
        this.dialog = alertDialog;
    }

    @Override
    public Object c(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            try {
                k.l.a.a documentFileFromTree = UtilsKt.getDocumentFileFromTree(this.owner.activity, UtilsKt.getParentPath(this.path));
                // A null tree or a null result from it shows the generic error; only a non-null
                // result counts as success.
                if ((documentFileFromTree != null ? documentFileFromTree.a(UtilsKt.getFileName(this.path)) : null) != null) {
                    CreateFolderDialog createFolderDialog = this.owner;
                    k.b.c.i_2 alertDialog = this.dialog;
                    createFolderDialog.notifyCreated(alertDialog, this.path);
                } else {
                    UtilsKt.toastDefault(this.owner.activity, R.string.unknown_error_occurred, 0, 2);
                }
            } catch (SecurityException e) {
                // Only SecurityException is caught; any other exception propagates.
                UtilsKt.showErrorToast(this.owner.activity, e.toString(), 0, 2);
            }
        }
        return p.g.a;
    }
}
