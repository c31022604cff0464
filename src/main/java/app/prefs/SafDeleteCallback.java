package app.prefs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.event.FileItem;

/**
 * Handles the permission dialog's result by trying the delete through documents, first by the fast
 * lookup and then by the full one. The callback only hears of success; a failed delete never calls
 * it.
 */
public final class SafDeleteCallback extends p.l.c.i_2 implements p.l.b.l_2<Boolean, p.g> {
    public final Activity activity;
    public final p.l.b.l_2 callback;
    public final boolean forceDelete;
    public final FileItem fileItem;

    public SafDeleteCallback(Activity activity, FileItem fileItem, boolean forceDelete, p.l.b.l_2 callback) {
        super(1);
        this.activity = activity;
        this.fileItem = fileItem;
        this.forceDelete = forceDelete;
        this.callback = callback;
    }

    @Override
    public p.g c(Boolean bool) {
        // A false result deletes nothing and leaves the callback uncalled.
        if (bool) {
            Context context = this.activity;
            p.l.c.h.e(context, "$this$trySAFDeleteFile");
            p.l.c.h.e(fileItem, "fileItemDir");
            String path = fileItem.path;
            p.l.c.h.e(context, "$this$tryFastDeleteDoc");
            p.l.c.h.e(path, "path");
            k.l.a.a fastDocument = Utility.getFastDocumentFile(context, path);
            boolean z = true;
            boolean deleted;
            // With forceDelete the fast route is tried even without a found document. Any
            // exception counts as not deleted.
            if (fastDocument != null && fastDocument.h() || forceDelete) {
                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    Uri uri;
                    if (fastDocument != null) {
                        uri = ((k.l.a.b) fastDocument).b;
                    } else {
                        uri = null;
                    }
                    p.l.c.h.c(uri);
                    deleted = DocumentsContract.deleteDocument(contentResolver, uri);
                } catch (Exception e) {
                    deleted = false;
                }
            } else {
                deleted = false;
            }
            if (!deleted) {
                k.l.a.a document = Utility.getDocumentFile(context, fileItem.path);
                // The full lookup deletes only when the document's directory flag matches the
                // item's.
                if (document != null && fileItem.isDirectory == document.g()) {
                    try {
                        if (document.h() || forceDelete) {
                            Context applicationContext = context.getApplicationContext();
                            p.l.c.h.d(applicationContext, "applicationContext");
                            if (!DocumentsContract.deleteDocument(applicationContext.getContentResolver(), document.f())) {
                                z = false;
                            }
                        } else {
                            z = false;
                        }
                        deleted = z;
                    } catch (Exception e) {
                        // The stored SD card access is no longer valid, forget it
                        Config.setTreeUri(context, "");
                        p.l.c.h.e(context, "$this$sdCardPathSP");
                        p.l.c.h.e("", "sdCardPath");
                        Config.getPrefs(context).edit().putString("SD_CARD_PATH", "").apply();
                    }
                }
            }
            // Only a confirmed delete removes the media store entry and reports true.
            if (deleted) {
                Utility.deleteFromMediaStore(context, fileItem.path);
                if (callback != null) {
                    callback.c(Boolean.TRUE);
                }
            }
        }
        return p.g.a;
    }
}
