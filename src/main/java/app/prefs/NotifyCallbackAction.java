package app.prefs;

import android.app.Activity;

/**
 * Does no work besides posting success to the UI thread, so a given callback always gets true.
 */
public final class NotifyCallbackAction extends p.l.c.i_2 implements p.l.b.a<p.g> {
    public final Activity activity;
    public final p.l.b.l_2 callback;

    public NotifyCallbackAction(Activity activity, p.l.b.l_2 callback) {
        super(0);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public p.g invoke() {
        this.activity.runOnUiThread(new NotifyCallbackRunnable(this));
        return p.g.a;
    }
}
