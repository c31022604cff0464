package app.prefs;

/**
 * Passes true to the callback, if one was given. It is posted to the UI thread.
 */
public final class TrueCallbackRunnable implements Runnable {
    public final p.l.b.l_2 callback;

    public TrueCallbackRunnable(p.l.b.l_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.c(Boolean.TRUE);
        }
    }
}
