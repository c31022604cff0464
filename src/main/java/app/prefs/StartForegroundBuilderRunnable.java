/*
 * Puts a service in the foreground under notification id 23, building the notification from the
 * builder when the runnable runs rather than when it is created.
 */
package app.prefs;

import android.app.Service;

public final class StartForegroundBuilderRunnable implements Runnable {
    public final Service service;
    public final androidx.core.app.NotificationCompat.Builder notificationBuilder;

    public StartForegroundBuilderRunnable(Service service, androidx.core.app.NotificationCompat.Builder notificationBuilder) {
        this.service = service;
        this.notificationBuilder = notificationBuilder;
    }

    @Override
    public final void run() {
        service.startForeground(23, notificationBuilder.build());
    }
}
