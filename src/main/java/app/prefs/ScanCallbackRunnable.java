/*
 * Passes true to its ScanPathAction's optional callback, which it reads when it runs; that action
 * posts it to the UI thread.
 */
package app.prefs;

public final class ScanCallbackRunnable implements Runnable {
    public final ScanPathAction action;

    public ScanCallbackRunnable(ScanPathAction scanPathAction) {
        this.action = scanPathAction;
    }

    @Override
    public final void run() {
        kotlin.jvm.functions.Function1 callback = this.action.callback;
        if (callback != null) {
            callback.invoke(Boolean.TRUE);
        }
    }
}
