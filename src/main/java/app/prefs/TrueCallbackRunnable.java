/*
 * Passes true to an optional Boolean callback; DeleteFileAction posts it to the UI thread to
 * report a successful delete.
 */
package app.prefs;

public final class TrueCallbackRunnable implements Runnable {
    public final kotlin.jvm.functions.Function1 callback;

    public TrueCallbackRunnable(kotlin.jvm.functions.Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.invoke(Boolean.TRUE);
        }
    }
}
