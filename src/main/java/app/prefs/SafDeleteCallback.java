/*
 * Receives the outcome of the storage dialog opened by DeleteFileAction and, on true, retries the
 * delete through the storage access framework. It first deletes a document found by a fast lookup.
 * If that fails, it falls back to a full document lookup whose directory flag must match the
 * item's. A successful delete removes the path from the media store and passes true to the
 * callback; a failed one leaves the callback uninvoked. A false outcome does nothing.
 */
package app.prefs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.event.FileItem;

public final class SafDeleteCallback extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
    public final Activity activity;
    public final kotlin.jvm.functions.Function1 callback;
    public final boolean forceDelete;
    public final FileItem fileItem;

    public SafDeleteCallback(Activity activity, FileItem fileItem, boolean forceDelete, kotlin.jvm.functions.Function1 callback) {
        super(1);
        this.activity = activity;
        this.fileItem = fileItem;
        this.forceDelete = forceDelete;
        this.callback = callback;
    }

    @Override
    public kotlin.Unit invoke(Boolean bool) {
        if (bool) {
            Context context = this.activity;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "$this$trySAFDeleteFile");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileItem, "fileItemDir");
            String path = fileItem.path;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "$this$tryFastDeleteDoc");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "path");
            androidx.documentfile.provider.DocumentFile fastDocument = UtilsKt.getFastDocFile(context, path);
            boolean z = true;
            boolean deleted;
            // The fast path applies to a regular file or, with forceDelete set, to anything. If
            // forceDelete is set but no fast document was found, the null check below throws and
            // the catch counts the item as not deleted.
            if (fastDocument != null && fastDocument.isFile() || forceDelete) {
                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    Uri uri;
                    if (fastDocument != null) {
                        uri = fastDocument.getUri();
                    } else {
                        uri = null;
                    }
                    kotlin.jvm.internal.Intrinsics.checkNotNull(uri);
                    deleted = DocumentsContract.deleteDocument(contentResolver, uri);
                } catch (Exception e) {
                    deleted = false;
                }
            } else {
                deleted = false;
            }
            // The fallback needs a document whose directory flag matches the item's; a missing
            // document or a mismatch leaves deleted false.
            if (!deleted) {
                androidx.documentfile.provider.DocumentFile document = UtilsKt.getDocumentFile(context, fileItem.path);
                if (document != null && fileItem.isDirectory == document.isDirectory()) {
                    try {
                        // Directories are deleted only with forceDelete; otherwise z becomes false
                        // and the item stays.
                        if (document.isFile() || forceDelete) {
                            Context applicationContext = context.getApplicationContext();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                            if (!DocumentsContract.deleteDocument(applicationContext.getContentResolver(), document.getUri())) {
                                z = false;
                            }
                        } else {
                            z = false;
                        }
                        // z starts true and is cleared when a directory is skipped or
                        // deleteDocument returns false.
                        deleted = z;
                    } catch (Exception e) {
                        // The stored SD card access is no longer valid, forget it
                        PrefsKt.setTreeUri(context, "");
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "$this$sdCardPathSP");
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter("", "sdCardPath");
                        PrefsKt.getSharedPref(context).edit().putString("SD_CARD_PATH", "").apply();
                    }
                }
            }
            // Unlike in DeleteFileAction, the callback here is invoked directly on the calling
            // thread, and it is never invoked with false.
            if (deleted) {
                UtilsKt.deleteFromMediaStore(context, fileItem.path);
                if (callback != null) {
                    callback.invoke(Boolean.TRUE);
                }
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
