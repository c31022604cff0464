/*
 * Reports failure by passing false to an optional callback; it is posted to the UI thread after a
 * failed delete.
 */
package app.prefs;

public final class FailureCallbackRunnable implements Runnable {
    public final kotlin.jvm.functions.Function1 callback;

    public FailureCallbackRunnable(kotlin.jvm.functions.Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }
    }
}
