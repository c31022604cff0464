/*
 * Background step that deletes the media shown by NotificationActivity. Then it finishes that
 * activity and posts a FileDeletedEvent on the default EventBus. On Q and later it deletes a
 * MediaStore row by id; earlier versions delete the file at the path through UtilsKt.deleteFile.
 */
package app.capture.ui;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import app.event.FileDeletedEvent;
import app.prefs.UtilsKt;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;

public final class NotificationDeleteAction extends Lambda<Unit> implements Function0<Unit> {

    public final NotificationDeleteRequest request;

    public NotificationDeleteAction(NotificationDeleteRequest request) {
        super(0);
        this.request = request;
    }

    @Override
    public Unit invoke() {
        if (UtilsKt.isQOrLater()) {
            final ContentResolver resolver = this.request.activity.getContentResolver();
            Uri external_primary;
            // isVideo picks the video or the image collection. The id is matched only within that
            // collection, so a wrong choice matches a different row or none.
            if (request.activity.isVideo()) {
                external_primary = MediaStore.Video.Media.getContentUri("external_primary");
            } else {
                external_primary = MediaStore.Images.Media.getContentUri("external_primary");
            }
            // The media id is the last segment of the path
            final String path = this.request.path;
            // For example, "a/b/42" gives id "42". Without any '/', lastIndexOf returns -1 and the
            // whole path is taken.
            final String id = path.substring(path.lastIndexOf('/') + 1);
            resolver.delete(external_primary, "_id = ?", new String[]{id});
        } else {
            UtilsKt.deleteFile(this.request.activity, UtilsKt.toFileDirItem(new File(this.request.path), this.request.activity), false, null);
        }
        // Finish and the event happen after either branch, once the delete call returns.
        this.request.activity.finish();

        EventBus.getDefault().post(new FileDeletedEvent());
        return Unit.INSTANCE;
    }
}
