/*
 * Reports success to the optional callback on the UI thread, then recursively rescans the given
 * path with no completion callback.
 */
package app.prefs;

import android.app.Activity;

public final class ScanPathAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final Activity activity;
    public final kotlin.jvm.functions.Function1 callback;
    public final String path;

    public ScanPathAction(Activity activity, kotlin.jvm.functions.Function1 callback, String path) {
        super(0);
        this.activity = activity;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public kotlin.Unit invoke() {
        // The success report is queued before the scan starts, so it does not depend on how the
        // scan turns out.
        this.activity.runOnUiThread(new ScanCallbackRunnable(this));
        Activity activity = this.activity;
        String localPath = this.path;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$this$scanPathRecursively");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(localPath, "path");
        UtilsKt.scanPathsRecursively(activity, kotlin.collections.CollectionsKt.arrayListOf(new String[]{localPath}), null);
        return kotlin.Unit.INSTANCE;
    }
}
