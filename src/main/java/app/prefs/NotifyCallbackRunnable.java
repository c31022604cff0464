/*
 * Reads the callback from its NotifyCallbackAction when it runs and, if one is set, invokes it
 * with true.
 */
package app.prefs;

public final class NotifyCallbackRunnable implements Runnable {
    public final NotifyCallbackAction action;

    public NotifyCallbackRunnable(NotifyCallbackAction notifyCallbackAction) {
        this.action = notifyCallbackAction;
    }

    @Override
    public final void run() {
        kotlin.jvm.functions.Function1 callback = this.action.callback;
        if (callback != null) {
            callback.invoke(Boolean.TRUE);
        }
    }
}
