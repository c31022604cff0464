/*
 * Deletes one file item as a background task and reports the outcome as a Boolean through an
 * optional callback. A plain File.delete is tried first. For a directory with forceDelete set, a
 * recursive delete follows. If that still fails and write permission is needed, the delete is
 * handed to a storage access dialog, and SafDeleteCallback handles its result. On success the path
 * is also removed from the media store.
 */
package app.prefs;

import android.app.Activity;

import app.event.FileItem;

import java.io.File;

public final class DeleteFileAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final Activity activity;
    public final kotlin.jvm.functions.Function1 callback;
    public final boolean forceDelete;
    public final FileItem fileItem;

    public DeleteFileAction(Activity activity, FileItem fileItem, boolean forceDelete, kotlin.jvm.functions.Function1 callback) {
        super(0);
        this.activity = activity;
        this.fileItem = fileItem;
        this.forceDelete = forceDelete;
        this.callback = callback;
    }

    @Override
    public kotlin.Unit invoke() {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$this$deleteFileinBackground");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileItem, "fileItemDir");
        String path = fileItem.path;
        File file = new File(path);
        String absolutePath = file.getAbsolutePath();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "file.absolutePath");
        boolean z = false;
        // A path under internal storage that cannot be written fails at once, and the callback is
        // invoked on the calling thread rather than the UI thread.
        if (kotlin.text.StringsKt.startsWith(absolutePath, UtilsKt.getInternalStoragePath(), false) && !file.canWrite()) {
            if (callback != null) {
                callback.invoke(Boolean.FALSE);
            }
            return kotlin.Unit.INSTANCE;
        }
        // Paths on OTG storage skip the direct delete, leave z false and go straight to the
        // fallback branch.
        boolean isPathOnOtg = UtilsKt.isPathOnOtg(activity, path);
        // A file that no longer exists counts as deleted
        if (!isPathOnOtg && (!file.exists() && file.length() == 0L || file.delete())) {
            z = true;
        }
        if (z) {
            UtilsKt.deleteFromMediaStore(activity, path);
            activity.runOnUiThread(new TrueCallbackRunnable(callback));
        } else {
            String absolutePath2 = file.getAbsolutePath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath2, "file.absolutePath");
            // For a directory with forceDelete set, a recursive delete is tried first. The
            // permission dialog opens only if that fails and write permission is needed; otherwise
            // the outcome is reported as for a direct delete.
            if ((UtilsKt.isPathDirectory(activity, absolutePath2) && forceDelete ? !(z = UtilsKt.deleteRecursively(file)) : !z) && UtilsKt.needWritePermission(activity, path)) {
                // The dialog callback gets the same item, flag and callback, so it can retry the
                // delete with the granted access and report through the same callback.
                UtilsKt.handleSafDialog(activity, path, new SafDeleteCallback(activity, fileItem, forceDelete, callback));
            } else if (z) {
                UtilsKt.deleteFromMediaStore(activity, path);
                activity.runOnUiThread(new TrueCallbackRunnable(callback));
            } else {
                // Reached when nothing deleted the file and no permission dialog applies.
                activity.runOnUiThread(new FailureCallbackRunnable(callback));
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
