/*
 * Holds the viewer activity and the image path. Invoking it hands an ImageDeleteAction built from
 * this object to runInBackground and returns at once, so the delete does not run on the caller's
 * thread.
 */
package app.capture.ui;

import app.prefs.UtilsKt;

import com.qualedex.screen.capture.ImageViewerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ImageDeleteRequest extends Lambda<Unit> implements Function0<Unit> {

    public final ImageViewerActivity activity;
    public final String path;

    public ImageDeleteRequest(ImageViewerActivity imageViewerActivity, String path) {
        super(0);
        this.activity = imageViewerActivity;
        this.path = path;
    }

    @Override
    public Unit invoke() {
        UtilsKt.runInBackground(new ImageDeleteAction(this));
        return Unit.INSTANCE;
    }
}
