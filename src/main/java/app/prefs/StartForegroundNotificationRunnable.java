/*
 * Puts a service in the foreground with an already built notification, under id 23, the same id
 * the other start-foreground runnables use.
 */
package app.prefs;

import android.app.Notification;
import android.app.Service;

public final class StartForegroundNotificationRunnable implements Runnable {
    public final Service service;
    public final Notification notification;

    public StartForegroundNotificationRunnable(Service service, Notification notification) {
        this.service = service;
        this.notification = notification;
    }

    @Override
    public final void run() {
        service.startForeground(23, notification);
    }
}
