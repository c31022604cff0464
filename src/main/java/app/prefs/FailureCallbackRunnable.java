package app.prefs;

/**
 * Passes false to the callback if one was given; with null it does nothing.
 */
public final class FailureCallbackRunnable implements Runnable {
    public final p.l.b.l_2 callback;

    public FailureCallbackRunnable(p.l.b.l_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.c(Boolean.FALSE);
        }
    }
}
