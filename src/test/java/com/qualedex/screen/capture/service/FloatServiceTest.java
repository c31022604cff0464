/*
 * Robolectric tests of FloatService, run through a ServiceTestSupport held in a field and stopped
 * after every test. Tests press notification buttons, send actions, and drag or tap the floating
 * bubble with raw MotionEvents. They then read the service's fields, the shadows of its
 * notifications and vibrator, and the events and activity starts the helper collects. The overlay
 * permission, the USE_COUNTDOWN preference and the held consent are set before the action that
 * depends on them, because the service reads them when that action runs. The consent helper
 * follows a full round trip through PermissionActivity and returns the values handed to the
 * requestProjection callback.
 */
package com.qualedex.screen.capture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qualedex.screen.capture.MainActivity;
import com.qualedex.screen.capture.NotificationActivity;
import com.qualedex.screen.capture.PermissionActivity;
import com.qualedex.screen.capture.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.event.PathEvent;
import app.event.ResumeEvent;
import app.event.ShowEvent;
import app.prefs.PrefsKt;
import app.prefs.ProjectionHolder;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    /**
     * Extra that FloatService puts on intents for MainActivity: 2 from the settings button, 0 from
     * home.
     */
    private static final String TAB = "com.qualedex.screen.capture.ACT_FRAGMENT";
    /**
     * JUnit creates a new test object for each test, so every test gets its own helper.
     */
    private final ServiceTestSupport support = new ServiceTestSupport();

    @After
    public void tearDown() throws Exception {
        // Also called partway through bubbleOnlyWithOverlayPermission to restart the service under
        // a different permission.
        support.stop();
    }

    @Test
    public void startRunsInTheForegroundWithTheControlNotification() {
        FloatService service = support.start();
        // A second start command, with start id 2, must not add a notification: foreground id 23
        // is reused and the count stays at one.
        support.controller.startCommand(0, 2);
        assertEquals(23, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Recorder", notification.getChannelId());
        assertEquals(1, shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void recordButtonWithoutConsentAsksForIt() {
        support.start();
        support.press(R.id.nt_record);
        Intent permission = support.nextStarted(PermissionActivity.class);
        // The -1 default makes the check fail if the record button leaves ACT_TYPE out; the record
        // path must pass 0.
        assertEquals(0, permission.getIntExtra("com.qualedex.screen.capture.ACT_TYPE", -1));
    }

    /** J4: without the overlay the notification alone records (with no countdown), pauses, stops and takes screenshots. */
    @Test
    public void notificationAloneControlsTheRecording() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // A 3-second countdown is stored, so the STATE_RECORDING check right after the press shows
        // that no countdown runs without the overlay.
        PrefsKt.getSharedPref(support.app).edit().putString("USE_COUNTDOWN", "3").apply();
        FloatService service = support.start();
        // With consent held, the record button starts recording directly rather than opening
        // PermissionActivity as in recordButtonWithoutConsentAsksForIt.
        support.holdConsent();
        support.press(R.id.nt_record);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(service.getMediaRecorder()).getState());
        // While recording, the notification switches to the record layout and stays the only
        // notification. After the stop it returns to the float layout.
        assertEquals(R.layout.notification_record, support.notification().contentView.getLayoutId());
        assertEquals(1, shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().size());
        support.press(R.id.nt_pause_recording);
        assertTrue(service.paused);
        support.press(R.id.nt_stop_recording);
        // Saving finishes asynchronously, so the test waits for the PathEvent before checking what
        // follows the stop.
        support.await(PathEvent.class);
        assertNotNull(support.nextStarted(NotificationActivity.class));
        assertEquals(R.layout.notification_float, support.notification().contentView.getLayoutId());
        support.press(R.id.nt_record);
        // A screenshot taken during a second recording adds exactly one image row that the app
        // owns in the primary external volume.
        support.press(R.id.nt_screenshot_recording);
        assertEquals(1, support.ownedRows(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)));
    }

    @Test
    public void settingsAndHomeButtonsOpenMainActivityOnTheirTab() {
        support.start();
        support.press(R.id.nt_settings);
        assertEquals(2, support.nextStarted(MainActivity.class).getIntExtra(TAB, -1));
        support.press(R.id.nt_home);
        assertEquals(0, support.nextStarted(MainActivity.class).getIntExtra(TAB, -1));
    }

    @Test
    public void bubbleOnlyWithOverlayPermission() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // The bubble is created only when the service starts, so the test stops the service and
        // starts it again after changing the permission.
        assertNull(support.start().floatingView);
        support.stop();
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(support.start().floatingView.isAttachedToWindow());
    }

    /**
     * Both times are zero. A newly obtained event has no location offset, so its raw coordinates
     * equal the given x and y, which is why the parameters are named rawX and rawY. recycle
     * returns the event to the pool after dispatch.
     */
    private static void touch(View view, int action, int rawX, int rawY) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void bubbleSnapsToTheNearerEdgeAndATapOpensItsMenu() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatService service = support.start();
        touch(service.floatingLayout, MotionEvent.ACTION_DOWN, 0, 100);
        // A move of 200 pixels makes this a drag, and during a drag the remove target is shown.
        touch(service.floatingLayout, MotionEvent.ACTION_MOVE, 200, 100);
        assertEquals(View.VISIBLE, service.getRemoveTargetView().getVisibility());
        touch(service.floatingLayout, MotionEvent.ACTION_UP, 200, 100);
        // The snapped x is the display width minus the bubble width. The same value is saved under
        // FLOATING_X so the position carries over to the next start.
        int rightEdge = support.app.getResources().getDisplayMetrics().widthPixels - service.floatingView.getWidth();
        assertEquals(rightEdge, ((WindowManager.LayoutParams) service.floatingView.getLayoutParams()).x);
        assertEquals(rightEdge, PrefsKt.getSharedPref(support.app).getInt("FLOATING_X", -1));
        assertEquals(View.GONE, service.getRemoveTargetView().getVisibility());
        assertEquals(View.GONE, service.getMenuView().getVisibility());
        // Down and up at the same point with no move counts as a tap, which opens the menu.
        touch(service.floatingLayout, MotionEvent.ACTION_DOWN, 300, 100);
        touch(service.floatingLayout, MotionEvent.ACTION_UP, 300, 100);
        assertEquals(View.VISIBLE, service.getMenuView().getVisibility());
        // The home button closes the menu and opens MainActivity on tab 0.
        service.homeButton.performClick();
        assertEquals(View.GONE, service.getMenuView().getVisibility());
        assertEquals(0, support.nextStarted(MainActivity.class).getIntExtra(TAB, -1));
    }

    @Test
    public void bubbleDroppedOnTheRemoveTargetStaysHiddenUntilARecordingIsSaved() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        FloatService service = support.start();
        WindowManager.LayoutParams target = (WindowManager.LayoutParams) service.getRemoveTargetView().getLayoutParams();
        WindowManager.LayoutParams bubble = (WindowManager.LayoutParams) service.floatingView.getLayoutParams();
        // The difference between the two window origins, used as the pointer's movement from (0,
        // 0). For example, with the target at (100, 500) and the bubble at (300, 200), the move is
        // (-200, 300), which puts the bubble on the target.
        int x = target.x - bubble.x, y = target.y - bubble.y;
        touch(service.floatingLayout, MotionEvent.ACTION_DOWN, 0, 0);
        touch(service.floatingLayout, MotionEvent.ACTION_MOVE, x, y);
        touch(service.floatingLayout, MotionEvent.ACTION_UP, x, y);
        assertEquals(View.GONE, service.floatingView.getVisibility());
        // Dropping the bubble on the target triggers a 240 ms vibration.
        assertEquals(240, shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        support.holdConsent();
        support.press(R.id.nt_screenshot);
        assertNotNull(support.last(ShowEvent.class));
        // A screenshot does not bring the hidden bubble back; only the saved recording below does.
        assertNotEquals(View.VISIBLE, service.floatingView.getVisibility());
        // Setting the countdown to 0 before ACT_RECORD makes recording start at once, so ACT_STOP
        // can follow straight away.
        PrefsKt.getSharedPref(support.app).edit().putString("USE_COUNTDOWN", "0").apply();
        support.send("ACT_RECORD");
        support.send("ACT_STOP");
        support.await(PathEvent.class);
        assertEquals(View.VISIBLE, service.floatingView.getVisibility());
        // After the bubble returns, a tap opens its menu again.
        touch(service.floatingLayout, MotionEvent.ACTION_DOWN, 0, 0);
        touch(service.floatingLayout, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(View.VISIBLE, service.getMenuView().getVisibility());
    }

    @Test
    public void exitStopsTheServiceAndFinishesTheApp() {
        FloatService service = support.start();
        support.press(R.id.nt_exit);
        assertNotNull(support.last(ResumeEvent.class));
        // Exiting both leaves the foreground and stops the service itself, and also posts the
        // ResumeEvent that closes MainActivity.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void exitDuringTheCountdownLeavesNoRecording() {
        ShadowSettings.setCanDrawOverlays(true); // the countdown shows on the overlay
        PrefsKt.getSharedPref(support.app).edit().putString("USE_COUNTDOWN", "3").apply();
        FloatService service = support.start();
        support.holdConsent();
        // Pressing record with a 3-second countdown on the overlay starts the countdown. Exit and
        // destroy then follow before it ends.
        support.press(R.id.nt_record);
        support.press(R.id.nt_exit);
        support.destroy();
        // Four seconds is longer than the 3-second countdown, so any timer still pending would
        // have fired before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(service.getMediaRecorder());
        assertNull(support.notification());
    }

    /** PermissionActivity as requestProjection starts it, given this result for the consent (request 64). */
    private List<Boolean> consent(FloatService service, int result) {
        // One element is added each time requestProjection reports, so each call of this helper
        // should return a single-element list.
        List<Boolean> results = new ArrayList<>();
        // The callback is a Kotlin function type returning Unit, so the Java lambda must return
        // Unit.INSTANCE.
        service.requestProjection(1, granted -> {
            results.add(granted);
            return Unit.INSTANCE;
        });
        PermissionActivity activity = support.open(PermissionActivity.class, support.nextStarted(PermissionActivity.class));
        // The consent request is issued only after the activity gets window focus and 200 ms of
        // looper time pass.
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64, request.requestCode);
        // An empty Intent is passed as the result data for both outcomes, so only the result code
        // tells the two apart.
        shadowOf(activity).receiveResult(request.intent, result, new Intent());
        // A further 200 ms lets the activity pass the outcome to the callback and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        return results;
    }

    @Test
    public void permissionActivityKeepsTheConsentAndReports() {
        FloatService service = support.start();
        assertEquals(List.of(false), consent(service, Activity.RESULT_CANCELED));
        // A cancelled consent reports false and stores no intent.
        assertNull(ProjectionHolder.intent);
        assertEquals(List.of(true), consent(service, Activity.RESULT_OK));
        // The default of 0 equals RESULT_CANCELED, so this passes only if the stored intent
        // carries RESULT_OK under INTENT_RESULT.
        assertEquals(Activity.RESULT_OK, ProjectionHolder.intent.getIntExtra("INTENT_RESULT", 0));
    }
}
