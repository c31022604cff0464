package com.qualedex.screen.capture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.qualedex.screen.capture.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.event.ResumeEvent;
import app.event.StateEvent;
import app.event.TimeEvent;
import app.event.ToggleEvent;
import app.prefs.ProjectionHolder;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    private final ServiceTestSupport support = new ServiceTestSupport();

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void startRunsInTheForegroundWithTheControlNotification() {
        FloatService service = support.start();
        support.controller.startCommand(0, 2);
        assertEquals(23, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Recorder", notification.getChannelId());
        assertEquals(1, shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void recordButtonWithoutConsentAsksForIt() throws Exception {
        support.start();
        assertTrue(support.press(1).isImmutable());
        Intent permission = support.nextStarted(PermissionActivity.class);
        assertEquals(0, permission.getIntExtra("com.qualedex.screen.capture.ACT_TYPE", -1));
    }

    @Test
    public void bubbleOnlyWithOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(support.start().floatingView);
        support.stop();
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(support.start().floatingView.isAttachedToWindow());
    }

    @Test
    public void exitStopsTheServiceAndFinishesTheApp() throws Exception {
        FloatService service = support.start();
        support.press(5);
        assertNotNull(support.last(ResumeEvent.class));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** PermissionActivity as requestProjection starts it, given this result for the consent (request 64). */
    private List<Boolean> consent(FloatService service, int result) {
        List<Boolean> results = new ArrayList<>();
        service.requestProjection(1, granted -> {
            results.add(granted);
            return Unit.INSTANCE;
        });
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, support.nextStarted(PermissionActivity.class)).setup().get();
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, result, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        return results;
    }

    @Test
    public void permissionActivityKeepsTheConsentAndReports() {
        FloatService service = support.start();
        assertEquals(List.of(false), consent(service, Activity.RESULT_CANCELED));
        assertNull(ProjectionHolder.intent);
        assertEquals(List.of(true), consent(service, Activity.RESULT_OK));
        assertEquals(Activity.RESULT_OK, ProjectionHolder.intent.getIntExtra("INTENT_RESULT", 0));
    }

    @Test
    public void getInfoReportsTheState() {
        support.start();
        support.send("ACT_GET_INFO");
        assertFalse(support.last(StateEvent.class).firstFlag);
        assertFalse(support.last(ToggleEvent.class).enabled);
        assertEquals(0, support.last(TimeEvent.class).seconds);
    }
}
