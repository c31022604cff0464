package com.qualedex.screen.capture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.qualedex.screen.capture.NotificationActivity;
import com.qualedex.screen.capture.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;

import app.event.PathEvent;
import app.event.StateEvent;
import app.event.StopEvent;
import app.event.ToggleEvent;
import app.prefs.PrefsKt;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final ServiceTestSupport support = new ServiceTestSupport();
    private final Uri videos = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    private FloatService service;

    @Before
    public void setUp() {
        PrefsKt.getSharedPref(support.app).edit().putString("USE_COUNTDOWN", "0").putString("RESOLUTION", "720")
                .putString("ORIENTATION", "1").putString("BIT_RATE", "8000000").putString("FRAME_RATE", "60")
                .putBoolean("AUDIO", true).apply();
        ShadowSettings.setCanDrawOverlays(true);
        service = support.start();
        support.holdConsent();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void recordConfiguresTheRecorderFromTheSettings() {
        support.send("ACT_RECORD");
        MediaRecorder recorder = service.getMediaRecorder();
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, shadow.getVideoSource());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(720, shadow.getVideoWidth());
        assertTrue(shadow.getVideoHeight() > 720);
        assertEquals(8000000, shadow.getVideoEncodingBitRate());
        assertEquals(60, shadow.getVideoFrameRate());
        assertTrue(support.last(StateEvent.class).firstFlag);
        support.send("ACT_RECORD");
        assertSame(recorder, service.getMediaRecorder());
    }

    @Test
    public void pauseTogglesPauseAndResume() {
        support.send("ACT_RECORD");
        support.send("ACT_PAUSE");
        assertTrue(service.paused);
        assertTrue(support.last(ToggleEvent.class).enabled);
        support.send("ACT_PAUSE");
        assertFalse(service.paused);
        assertFalse(support.last(ToggleEvent.class).enabled);
    }

    @Test
    public void stopPublishesTheVideoAndOpensThePopup() throws Exception {
        support.send("ACT_RECORD");
        File output = new File(service.getOutputPath());
        support.send("ACT_STOP");
        assertTrue(support.nextStarted(NotificationActivity.class).getBooleanExtra("is_video", false));
        assertTrue(support.await(PathEvent.class).path.startsWith(videos.toString()));
        assertEquals(1, support.ownedRows(videos));
        assertFalse(output.exists());
        assertNotNull(support.last(StopEvent.class));
        assertFalse(support.last(StateEvent.class).firstFlag);
    }

    @Test
    public void cancelLeavesNoFileAndNoRow() {
        support.send("ACT_RECORD");
        File output = new File(service.getOutputPath());
        support.send("ACT_CANCEL");
        assertFalse(output.exists());
        assertEquals(0, support.ownedRows(videos));
        assertNull(support.nextStarted(NotificationActivity.class));
        assertFalse(support.last(StateEvent.class).firstFlag);
    }

    @Test
    public void countdownDelaysTheRecording() {
        PrefsKt.getSharedPref(support.app).edit().putString("USE_COUNTDOWN", "3").apply();
        support.send("ACT_RECORD");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(service.getMediaRecorder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(service.getMediaRecorder()).getState());
    }

    @Test
    public void popupDeleteRemovesTheRow() throws Exception {
        support.send("ACT_RECORD");
        support.send("ACT_STOP");
        Intent started = support.nextStarted(NotificationActivity.class);
        PathEvent path = support.await(PathEvent.class);
        NotificationActivity popup = Robolectric.buildActivity(NotificationActivity.class, started).setup().get();
        EventBus.getDefault().post(path);
        popup.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        support.idle();
        for (int i = 0; i < 200 && support.ownedRows(videos) > 0; i++) Thread.sleep(10);
        assertEquals(0, support.ownedRows(videos));
    }
}
