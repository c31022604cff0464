/*
 * Receives a Boolean outcome and, on true, renames the document for the old path through the
 * storage access framework. After the rename it queues a background media store update and rescans
 * both paths. DeleteDoneAction then clears the old path from the media store and reports success.
 * A false outcome does nothing, and a failed rename shows an error toast.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.provider.DocumentsContract;

import java.io.File;

import unnamed.ActionRunnable;

public final class RenameDocumentAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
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
        // Only a true argument starts any work; false returns without invoking the callback.
        if (bool) {
            androidx.documentfile.provider.DocumentFile document = UtilsKt.getDocumentFile(this.activity, this.oldPath);
            // The rename is attempted only when the document's directory flag matches the file on
            // disk. Otherwise ActionRunnable(0) runs on the UI thread.
            if (document != null && new File(this.oldPath).isDirectory() == document.isDirectory()) {
                try {
                    // A rename the provider refuses throws, and is reported below as a failure.
                    Context applicationContext = this.activity.getApplicationContext();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                    // renameDocument takes a display name rather than a path, so only the file
                    // name taken from newPath is passed.
                    DocumentsContract.renameDocument(applicationContext.getContentResolver(), document.getUri(), UtilsKt.getFileName(this.newPath));
                    Activity $this$updateInMediaStore = this.activity;
                    String oldPath2 = this.oldPath;
                    String newPath2 = this.newPath;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$updateInMediaStore, "$this$updateInMediaStore");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oldPath2, "oldPath");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newPath2, "newPath");
                    UtilsKt.runInBackground(new MediaStoreUpdateAction($this$updateInMediaStore, newPath2, oldPath2));
                    // Both the old and new paths are rescanned, and DeleteDoneAction is given as
                    // the action to run once the rescan is done.
                    UtilsKt.rescanPaths(this.activity, kotlin.collections.CollectionsKt.arrayListOf(new String[]{this.oldPath, this.newPath}), new DeleteDoneAction(this));
                } catch (Exception e) {
                    // The exception text is shown in a long toast before ActionRunnable(1) is
                    // posted to the UI thread.
                    UtilsKt.showErrorToast(this.activity, e.toString(), 1);
                    this.activity.runOnUiThread(new ActionRunnable(1, this));
                }
            } else {
                this.activity.runOnUiThread(new ActionRunnable(0, this));
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
