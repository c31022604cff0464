/*
 * Updates media store rows after a rename. Every Files entry whose data column equals the old path
 * is pointed at the new path, and its display name and title are set to the new file name.
 * RenameDocumentAction queues it to run in the background.
 */
package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

public final class MediaStoreUpdateAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final Context context;
    public final String newPath;
    public final String oldPath;

    public MediaStoreUpdateAction(Context context, String newPath, String oldPath) {
        super(0);
        this.context = context;
        this.newPath = newPath;
        this.oldPath = oldPath;
    }

    @Override
    public kotlin.Unit invoke() {
        ContentValues newValues = new ContentValues();
        newValues.put("_data", this.newPath);
        newValues.put("_display_name", UtilsKt.getFileName(this.newPath));
        newValues.put("title", UtilsKt.getFileName(this.newPath));
        Uri uri = MediaStore.Files.getContentUri("external");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "MediaStore.Files.getContentUri(\"external\")");
        String[] selectionArgs = {this.oldPath};
        // Any failure of the update is swallowed and the task just returns, so a media store entry
        // that was not updated is never reported.
        try {
            this.context.getContentResolver().update(uri, newValues, "_data = ?", selectionArgs);
            return kotlin.Unit.INSTANCE;
        } catch (Exception unused) {
            return kotlin.Unit.INSTANCE;
        }
    }
}
