/*
 * Reports Boolean.FALSE to the callback of a RenameDocumentAction when the callback is set. Ids 0
 * and 1 take the same path.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import app.prefs.RenameDocumentAction;

public final class ActionRunnable implements Runnable {
    // Selects which of the two actions run() performs; both report false to the callback.
    public final int id;
    /**
     * Cast to RenameDocumentAction in run(), so any other type fails with ClassCastException.
     */
    public final Object target;

    public ActionRunnable(int i, Object obj) {
        this.id = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.id;
        if (i != 0) {
            if (i == 1) {
                Function1 callback = ((RenameDocumentAction) this.target).callback;
                // With no callback set, the run does nothing.
                if (callback != null) {
                    callback.invoke(Boolean.FALSE);
                }
            } else {
                // Any id other than 0 or 1 ends here; throwing null raises NullPointerException.
                throw null;
            }
        } else {
            Function1 callback2 = ((RenameDocumentAction) this.target).callback;
            if (callback2 != null) {
                callback2.invoke(Boolean.FALSE);
            }
        }
    }
}
