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
public final class RenameDocumentAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
    public final Activity activity;
    public final kotlin.jvm.functions.Function1 callback;
    public final String newPath;
    public final String oldPath;

    public RenameDocumentAction(Activity activity, String oldPath, kotlin.jvm.functions.Function1 callback, String newPath) {
        super(1);
        this.activity = activity;
        this.oldPath = oldPath;
        this.callback = callback;
        this.newPath = newPath;
    }

    @Override
    public kotlin.Unit invoke(Boolean bool) {
        // A false result does nothing, and the callback is not called.
        if (bool) {
            androidx.documentfile.provider.DocumentFile document = Utility.findDocumentFile(this.activity, this.oldPath);
            // The rename is attempted only when the document's directory flag matches the file on
            // disk. Otherwise CallbackRunnable(0) runs on the UI thread.
            if (document != null && new File(this.oldPath).isDirectory() == document.isDirectory()) {
                try {
                    try {
                        Context applicationContext = this.activity.getApplicationContext();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                        DocumentsContract.renameDocument(applicationContext.getContentResolver(), document.getUri(), Utility.getFileName(this.newPath));
                    } catch (FileNotFoundException unused) {
                    }
                    Activity $this$updateInMediaStore = this.activity;
                    String oldPath2 = this.oldPath;
                    String newPath2 = this.newPath;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$updateInMediaStore, "$this$updateInMediaStore");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oldPath2, "oldPath");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newPath2, "newPath");
                    Utility.runInBackground(new MediaStoreUpdateAction($this$updateInMediaStore, newPath2, oldPath2));
                    Utility.rescanPaths(this.activity, kotlin.collections.CollectionsKt.arrayListOf(new String[]{this.oldPath, this.newPath}), new DeleteDoneAction(this));
                } catch (Exception e) {
                    Utility.showErrorToast(this.activity, e.toString(), 0, 2);
                    this.activity.runOnUiThread(new CallbackRunnable(1, this));
                }
            } else {
                this.activity.runOnUiThread(new CallbackRunnable(0, this));
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
