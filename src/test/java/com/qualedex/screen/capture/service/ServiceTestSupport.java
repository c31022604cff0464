package com.qualedex.screen.capture.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import app.prefs.CallbackHolder;
import app.prefs.ProjectionHolder;

/** Starts FloatService as Android does, presses its notification buttons and records its events. */
public class ServiceTestSupport {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Object> events = new ArrayList<>();
    public ServiceController<FloatService> controller;

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    public FloatService start() {
        ProjectionHolder.intent = null;
        CallbackHolder.callback = null;
        EventBus.getDefault().register(this);
        controller = Robolectric.buildService(FloatService.class).create().startCommand(0, 1);
        return controller.get();
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }

    /** The consent as PermissionActivity keeps it. */
    public void holdConsent() {
        ProjectionHolder.intent = new Intent().putExtra("INTENT_DATA", new Intent()).putExtra("INTENT_RESULT", Activity.RESULT_OK);
    }

    public void send(String action) {
        controller.withIntent(new Intent(app, FloatService.class).setAction("com.qualedex.screen.capture." + action)).startCommand(0, 2);
        idle();
    }

    /**
     * Sends the broadcast of the notification's PendingIntent for this button, as Android sends it
     * (Robolectric keeps the one Intent AdsKt reuses, not a copy per button), and returns that PendingIntent.
     */
    public PendingIntent press(int button) {
        PendingIntent pending = PendingIntent.getBroadcast(app, button, new Intent(FloatService.ACT_NOTIFICATION),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        app.sendBroadcast(new Intent(FloatService.ACT_NOTIFICATION).putExtra(FloatService.ACT_NOTIFICATION, button));
        idle();
        return pending;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the service's background work to post this event. */
    public <T> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200 && last(type) == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return last(type);
    }

    public <T> T last(Class<T> type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) return type.cast(events.get(i));
        }
        return null;
    }

    /** The rows this app owns in a MediaStore collection, as the Records and Screenshots tabs query them. */
    public int ownedRows(Uri collection) {
        try (Cursor cursor = app.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.OWNER_PACKAGE_NAME + " = ?", new String[]{app.getPackageName()}, null)) {
            return cursor.getCount();
        }
    }

    public Intent nextStarted(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(activity.getName())) return intent;
        }
        return null;
    }
}
