package com.qualedex.screen.capture.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.prefs.CallbackHolder;
import app.prefs.ProjectionHolder;

/** Starts FloatService as Android does, presses its notification buttons and records its events. */
public class ServiceTestSupport {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Also written by the service's timer and saving threads. */
    public final List<Object> events = new CopyOnWriteArrayList<>();
    public ServiceController<FloatService> controller;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private boolean destroyed;

    @Subscribe
    public void onEvent(Object event) {
        // A parameter of type Object receives every posted event through EventBus event
        // inheritance. It runs on the posting thread.
        events.add(event);
    }

    public FloatService start() {
        // These static holders outlive a test; clearing them keeps consent absent until
        // holdConsent().
        ProjectionHolder.intent = null;
        CallbackHolder.callback = null;
        EventBus.getDefault().register(this);
        // Flags 0 and start id 1; every later command in send() uses start id 2.
        controller = Robolectric.buildService(FloatService.class).create().startCommand(0, 1);
        return controller.get();
    }

    /** Lets a saving in progress end and stops the service's timer, whose threads would post into later tests. */
    public void stop() throws InterruptedException {
        FloatService service = controller.get();
        // resetState must wait, otherwise a saving thread still running could post into the next
        // test.
        await("the saving to end", () -> !service.isProcessing);
        service.resetState();
        activities.forEach(ActivityController::destroy);
        activities.clear();
        EventBus.getDefault().unregister(this);
        // Guards against a second destroy after the test already called destroy().
        if (!destroyed) controller.destroy();
    }

    /** Destroys the service, as Android does once it stopped itself. */
    public void destroy() {
        controller.destroy();
        destroyed = true;
    }

    /** The consent as PermissionActivity keeps it. */
    public void holdConsent() {
        ProjectionHolder.intent = new Intent().putExtra("INTENT_DATA", new Intent()).putExtra("INTENT_RESULT", Activity.RESULT_OK);
    }

    public void send(String action) {
        // Actions are given without the package prefix, which is added here.
        controller.withIntent(new Intent(app, FloatService.class).setAction("com.qualedex.screen.capture." + action)).startCommand(0, 2);
        idle();
    }

    /** The notification the service shows (id 23). */
    public Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(23);
    }

    /** Clicks this button of the notification shown, which sends the button's PendingIntent. */
    public void press(int buttonId) {
        // The RemoteViews are inflated into a throwaway parent only so the button can be clicked.
        notification().contentView.apply(app, new FrameLayout(app)).findViewById(buttonId).performClick();
        idle();
    }

    /** An activity the service started, created and shown; destroyed by stop(). */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        activities.add(activity);
        return activity.get();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 30 s for the service's background work to make this true. */
    public void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        // Idles on each pass so that main-looper work posted by background threads runs, then
        // polls every 10 ms.
        for (idle(); !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > deadline) fail("waited 30 s for " + what);
            Thread.sleep(10);
        }
    }

    public <T> T await(Class<T> type) throws InterruptedException {
        await("a " + type.getSimpleName(), () -> last(type) != null);
        return last(type);
    }

    public <T> T last(Class<T> type) {
        // Searches from the newest event, so this returns the most recent one of the type, or
        // null.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) return type.cast(events.get(i));
        }
        return null;
    }

    /** The rows this app owns in a MediaStore collection, as the Records and Screenshots tabs query them. */
    public int ownedRows(Uri collection) {
        // The owner filter leaves out rows that other apps own.
        try (Cursor cursor = app.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.OWNER_PACKAGE_NAME + " = ?", new String[]{app.getPackageName()}, null)) {
            return cursor.getCount();
        }
    }

    public Intent nextStarted(Class<?> activity) {
        Intent intent;
        // Drains the started-activity queue: intents for other classes ahead of the match are
        // consumed and lost. Returns null once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) return intent;
        }
        return null;
    }
}
