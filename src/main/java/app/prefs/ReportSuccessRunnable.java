/*
 * Invokes the rename's callback with true, reaching it through DeleteDoneAction's owner; it does
 * nothing when that callback is null.
 */
package app.prefs;

public final class ReportSuccessRunnable implements Runnable {
    public final DeleteDoneAction action;

    public ReportSuccessRunnable(DeleteDoneAction deleteDoneAction) {
        this.action = deleteDoneAction;
    }

    @Override
    public final void run() {
        kotlin.jvm.functions.Function1 callback = this.action.owner.callback;
        if (callback != null) {
            callback.invoke(Boolean.TRUE);
        }
    }
}
