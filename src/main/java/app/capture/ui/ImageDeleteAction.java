/*
 * Background step that deletes one image, then finishes the viewer and posts a FileDeletedEvent on
 * the default EventBus so subscribers can refresh. On Q and later it deletes through MediaStore by
 * id; earlier versions delete the file at the path through UtilsKt.deleteFile.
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

public final class ImageDeleteAction extends Lambda<Unit> implements Function0<Unit> {

    public final ImageDeleteRequest request;

    public ImageDeleteAction(ImageDeleteRequest image_delete_request) {
        super(0);
        this.request = image_delete_request;
    }

    @Override
    public Unit invoke() {
        if (UtilsKt.isQOrLater()) {
            // The media id is the last segment of the path
            final ContentResolver resolver = this.request.activity.getContentResolver();
            final Uri external_primary = MediaStore.Images.Media.getContentUri("external_primary");
            final String path = this.request.path;
            // For example, "a/b/42" gives id "42". A path with no '/' gives lastIndexOf -1, so the
            // whole path is used as the id.
            final String id = path.substring(path.lastIndexOf('/') + 1);
            resolver.delete(external_primary, "_id = ?", new String[]{id});
        } else {
            UtilsKt.deleteFile(this.request.activity, UtilsKt.toFileDirItem(new File(this.request.path), this.request.activity), false, null);
        }
        // Finish and the event come after either delete branch.
        this.request.activity.finish();

        EventBus.getDefault().post(new FileDeletedEvent());
        return Unit.INSTANCE;
    }
}
