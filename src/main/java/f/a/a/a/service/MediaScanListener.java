package f.a.a.a.service;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.service.FloatService;

import app.prefs.UtilsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Callback object that will be called when the scanning process completed.
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public final FloatService service;

    /**
     * Once the {@link android.media.MediaScannerConnection} has finished scanning,
     * a message with the saved file name is shown.
     *
     * @param context the host service
     */
    public MediaScanListener(FloatService context) {
        service = context;
    }

    @Override
    public final void onScanCompleted(String s, Uri uri) {
        FloatService context = service;
        // Read when the scan completes, not when the listener is built.
        String fileName = context.fileName;
        String string = context.getString(R.string.record_saved_as);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.record_saved_as)");
        // record_saved_as needs a placeholder for the name; without one the name is dropped.
        String msg = String.format(string, fileName);
        Intrinsics.checkNotNullExpressionValue(msg, "java.lang.String.format(format, *args)");
        UtilsKt.showToast(context, msg, 1);
    }
}
