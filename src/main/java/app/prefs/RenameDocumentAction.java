package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;

import unnamed.CallbackRunnable;

/**
 * Handles the permission dialog's result by renaming the old path's document. Only the new path's
 * file name is passed, so the item stays in its folder.
 */
public final class RenameDocumentAction extends p.l.c.i_2 implements p.l.b.l_2<Boolean, p.g> {
    public final Activity activity;
    public final p.l.b.l_2 callback;
    public final String newPath;
    public final String oldPath;

    public RenameDocumentAction(Activity activity, String oldPath, p.l.b.l_2 callback, String newPath) {
        super(1);
        this.activity = activity;
        this.oldPath = oldPath;
        this.callback = callback;
        this.newPath = newPath;
    }

    @Override
    public p.g c(Boolean bool) {
        // A false result does nothing, and the callback is not called.
        if (bool) {
            k.l.a.a document = Utility.findDocumentFile(this.activity, this.oldPath);
            // The rename is attempted only when the document's directory flag matches the file on
            // disk. Otherwise CallbackRunnable(0) runs on the UI thread.
            if (document != null && new File(this.oldPath).isDirectory() == document.g()) {
                try {
                    try {
                        Context applicationContext = this.activity.getApplicationContext();
                        p.l.c.h.d(applicationContext, "applicationContext");
                        DocumentsContract.renameDocument(applicationContext.getContentResolver(), document.f(), Utility.getFileName(this.newPath));
                    } catch (FileNotFoundException unused) {
                    }
                    Activity $this$updateInMediaStore = this.activity;
                    String oldPath2 = this.oldPath;
                    String newPath2 = this.newPath;
                    p.l.c.h.e($this$updateInMediaStore, "$this$updateInMediaStore");
                    p.l.c.h.e(oldPath2, "oldPath");
                    p.l.c.h.e(newPath2, "newPath");
                    Utility.runInBackground(new MediaStoreUpdateAction($this$updateInMediaStore, newPath2, oldPath2));
                    Utility.rescanPaths(this.activity, p.h.c.a(new String[]{this.oldPath, this.newPath}), new DeleteDoneAction(this));
                } catch (Exception e) {
                    Utility.showErrorToast(this.activity, e.toString(), 0, 2);
                    this.activity.runOnUiThread(new CallbackRunnable(1, this));
                }
            } else {
                this.activity.runOnUiThread(new CallbackRunnable(0, this));
            }
        }
        return p.g.a;
    }
}
