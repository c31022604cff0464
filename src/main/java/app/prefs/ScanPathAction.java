package app.prefs;

import android.app.Activity;

public final class ScanPathAction extends p.l.c.i_2 implements p.l.b.a<p.g> {
    public final Activity activity;
    public final p.l.b.l_2 callback;
    public final String path;

    public ScanPathAction(Activity activity, p.l.b.l_2 callback, String path) {
        super(0);
        this.activity = activity;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public p.g invoke() {
        // Success is posted before the scan starts, so the callback does not wait for the
        // recursive scan.
        this.activity.runOnUiThread(new ScanCallbackRunnable(this));
        Activity activity = this.activity;
        String localPath = this.path;
        p.l.c.h.e(activity, "$this$scanPathRecursively");
        p.l.c.h.e(localPath, "path");
        Utility.scanPathsRecursively(activity, p.h.c.a(new String[]{localPath}), null);
        return p.g.a;
    }
}
