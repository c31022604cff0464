package app.prefs;

import android.app.Activity;

import app.event.FileItem;

import java.io.File;

/**
 * Deletes the item's file and falls back to the document tree route when a direct delete does not
 * work. The callback gets false at once for an unwritable file under the storage path.
 */
public final class DeleteFileAction extends p.l.c.i_2 implements p.l.b.a<p.g> {
    public final Activity activity;
    public final p.l.b.l_2 callback;
    public final boolean forceDelete;
    public final FileItem fileItem;

    public DeleteFileAction(Activity activity, FileItem fileItem, boolean forceDelete, p.l.b.l_2 callback) {
        super(0);
        this.activity = activity;
        this.fileItem = fileItem;
        this.forceDelete = forceDelete;
        this.callback = callback;
    }

    @Override
    public p.g invoke() {
        p.l.c.h.e(activity, "$this$deleteFileinBackground");
        p.l.c.h.e(fileItem, "fileItemDir");
        String path = fileItem.path;
        File file = new File(path);
        String absolutePath = file.getAbsolutePath();
        p.l.c.h.d(absolutePath, "file.absolutePath");
        boolean z = false;
        // Under the storage path, an unwritable file is reported as not deleted without trying any
        // other route.
        if (p.p.e.q(absolutePath, Config.getStoragePath(activity), false, 2) && !file.canWrite()) {
            if (callback != null) {
                callback.c(Boolean.FALSE);
            }
            return p.g.a;
        }
        boolean isPathOnOtg = Utility.isPathOnOtg(activity, path);
        // A file that no longer exists counts as deleted
        if (!isPathOnOtg && (!file.exists() && file.length() == 0L || file.delete())) {
            z = true;
        }
        // On success the media store entry is removed and true is posted to the UI thread.
        if (z) {
            Utility.deleteFromMediaStore(activity, path);
            activity.runOnUiThread(new TrueCallbackRunnable(callback));
        } else {
            String absolutePath2 = file.getAbsolutePath();
            p.l.c.h.d(absolutePath2, "file.absolutePath");
            // For a directory with forceDelete set, a recursive delete is tried first. The
            // permission dialog opens only if that fails and write permission is needed.
            if ((Utility.isPathDirectory(activity, absolutePath2) && forceDelete ? !Utility.deleteRecursively(file) : !z) && Utility.needWritePermission(activity, path)) {
                Utility.handleSafDialog(activity, path, new SafDeleteCallback(activity, fileItem, forceDelete, callback));
            }
        }
        return p.g.a;
    }
}
