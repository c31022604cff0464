/*
 * When run, calls startForeground on the service with id 23 and the given notification, the same
 * call StartForegroundNotificationRunnable makes.
 */
package app.prefs;

import android.app.Notification;
import android.app.Service;

public final class StartForegroundRunnable implements Runnable {
    public final Service service;
    public final Notification notification;

    public StartForegroundRunnable(Service service, Notification notification) {
        this.service = service;
        this.notification = notification;
    }

    @Override
    public final void run() {
        service.startForeground(23, notification);
    }
}
