/*
 * Holds the notification activity and media path. Invoking it queues a NotificationDeleteAction,
 * which reads both fields back through its request reference.
 */
package app.capture.ui;

import app.prefs.UtilsKt;

import com.qualedex.screen.capture.NotificationActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NotificationDeleteRequest extends Lambda<Unit> implements Function0<Unit> {

    public final NotificationActivity activity;
    public final String path;

    /**
     * Both values are kept as given and used unchanged by NotificationDeleteAction.
     */
    public NotificationDeleteRequest(NotificationActivity notificationActivity, String path) {
        super(0);
        this.activity = notificationActivity;
        this.path = path;
    }

    @Override
    public Unit invoke() {
        // The delete touches storage, so it goes through runInBackground and not the
        // caller's thread.
        UtilsKt.runInBackground(new NotificationDeleteAction(this));
        return Unit.INSTANCE;
    }
}
