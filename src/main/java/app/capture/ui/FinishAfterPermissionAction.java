/*
 * Finishes the owner's activity, then reports TRUE through the shared CallbackHolder callback if
 * one is set. This is the same ending as AudioPermissionHandler's no-warning branch, deferred
 * until the warning dialog completes.
 */
package app.capture.ui;

import app.prefs.CallbackHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FinishAfterPermissionAction extends Lambda<Unit> implements Function0<Unit> {

    public final AudioPermissionHandler owner;

    public FinishAfterPermissionAction(AudioPermissionHandler audioPermissionHandler) {
        super(0);
        this.owner = audioPermissionHandler;
    }

    @Override
    public Unit invoke() {
        this.owner.activity.finish();
        Function1 callback = CallbackHolder.callback;
        if (callback != null) {
            callback.invoke(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
