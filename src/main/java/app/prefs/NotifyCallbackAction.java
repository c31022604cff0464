/*
 * A background task whose only work is to post NotifyCallbackRunnable to the UI thread, which then
 * passes true to the optional callback held here.
 */
package app.prefs;

import android.app.Activity;

public final class NotifyCallbackAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final Activity activity;
    public final kotlin.jvm.functions.Function1 callback;

    public NotifyCallbackAction(Activity activity, kotlin.jvm.functions.Function1 callback) {
        super(0);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public kotlin.Unit invoke() {
        this.activity.runOnUiThread(new NotifyCallbackRunnable(this));
        return kotlin.Unit.INSTANCE;
    }
}
