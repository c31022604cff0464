/*
 * Drives FloatService through Robolectric's service controller, sending it action intents and
 * checking the MediaRecorder shadow, the events the service posts, the activities it starts and
 * the MediaStore rows it owns. setUp stores the recording prefs: no countdown, 720 resolution, 8
 * Mbps, 60 fps and audio. It then allows overlays, starts the service and holds a granted
 * projection consent, so ACT_RECORD starts the recorder at once. tearDown waits for any saving to
 * end and resets the service, so that its timer threads cannot post into later tests.
 */
package com.qualedex.screen.capture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import com.qualedex.screen.capture.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.event.PathEvent;
import app.event.StateEvent;
import app.event.StopEvent;
import app.event.TimeEvent;
import app.event.ToggleEvent;
import app.prefs.PrefsKt;
import app.prefs.UtilsKt;
import f.a.a.a.service.TimerTickTask;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final ServiceTestSupport support = new ServiceTestSupport();
    /**
     * Primary external video collection; published paths must start with this URI and ownedRows
     * counts the app's rows in it.
     */
    private final Uri videos = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    private FloatService service;

    @Before
    public void setUp() {
        // Every pref here is stored as a string except AUDIO. USE_COUNTDOWN "0" makes ACT_RECORD
        // start the recorder without the delay that countdownDelaysTheRecording tests with "3".
        PrefsKt.getSharedPref(support.app).edit().putString("USE_COUNTDOWN", "0").putString("RESOLUTION", "720")
                .putString("ORIENTATION", "1").putString("BIT_RATE", "8000000").putString("FRAME_RATE", "60")
                .putBoolean("AUDIO", true).apply();
        ShadowSettings.setCanDrawOverlays(true);
        service = support.start();
        // Must follow start, because start clears ProjectionHolder.intent.
        support.holdConsent();
    }

    @After
    public void tearDown() throws Exception {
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
        // Only the width comes straight from the resolution pref; the test asks no more of the
        // height than that it exceeds 720.
        assertEquals(720, shadow.getVideoWidth());
        assertTrue(shadow.getVideoHeight() > 720);
        assertEquals(8000000, shadow.getVideoEncodingBitRate());
        assertEquals(60, shadow.getVideoFrameRate());
        assertTrue(support.last(StateEvent.class).isRecording);
        support.send("ACT_RECORD");
        // A second ACT_RECORD while recording keeps the same recorder instance instead of building
        // a new one.
        assertSame(recorder, service.getMediaRecorder());
    }

    /** The timer ticks each second; a tick while paused (run here as the service's Timer runs it) holds it. */
    @Test
    public void timerTicksHoldsWhilePausedAndGoesOnAfterResume() throws Exception {
        support.send("ACT_RECORD");
        // The service's timer runs on its own thread, so this polls the main looper for up to 30 s
        // until a TimeEvent with a positive count arrives.
        support.await("the first tick", () -> support.last(TimeEvent.class) != null && support.last(TimeEvent.class).seconds > 0);
        assertNotEquals(UtilsKt.formatDuration(0), service.floatingText.getText().toString());
        support.send("ACT_PAUSE");
        // Runs a tick directly on the test thread while paused; the second tick below must leave
        // elapsedSeconds unchanged.
        new TimerTickTask(service).run();
        int held = service.elapsedSeconds;
        new TimerTickTask(service).run();
        assertEquals(held, service.elapsedSeconds);
        // Cleared so that the last events checked below can only come from ACT_GET_INFO.
        support.events.clear();
        support.send("ACT_GET_INFO");
        assertTrue(support.last(StateEvent.class).isRecording);
        assertTrue(support.last(ToggleEvent.class).paused);
        assertEquals(held, support.last(TimeEvent.class).seconds);
        // A second ACT_PAUSE toggles back to running, and the timer must then tick past the held
        // count.
        support.send("ACT_PAUSE");
        assertFalse(support.last(ToggleEvent.class).paused);
        support.await("a tick after the resume", () -> support.last(TimeEvent.class).seconds > held);
    }

    @Test
    public void stopPublishesTheVideoAndOpensThePopup() throws Exception {
        support.send("ACT_RECORD");
        // The path is read before the stop, because the file is gone once the video is published.
        File output = new File(service.getOutputPath());
        support.send("ACT_STOP");
        // Saving runs off the main thread, so the PathEvent with the content URI is awaited.
        PathEvent saved = support.await(PathEvent.class);
        assertTrue(saved.path.startsWith(videos.toString()));
        Intent popup = support.nextStarted(NotificationActivity.class);
        assertEquals(saved.path, popup.getStringExtra("path"));
        assertTrue(popup.getBooleanExtra("is_video", false));
        // Exactly one owned row is expected, so a stop that publishes twice would fail here.
        assertEquals(1, support.ownedRows(videos));
        assertFalse(output.exists());
        assertNotNull(support.last(StopEvent.class));
        assertFalse(support.last(StateEvent.class).isRecording);
    }

    /** The encoder cannot write its output (here a folder stands in the file's place), so MediaRecorder.stop fails. */
    @Test
    public void aFailedStopCannotSaveTheRecording() {
        support.send("ACT_RECORD");
        MediaRecorder recorder = service.getMediaRecorder();
        // A folder created at the output path makes the recorder's stop fail.
        assertTrue(new File(service.getOutputPath()).mkdir());
        support.send("ACT_STOP");
        // The recorder is released even though stop threw, and the service drops its reference.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(support.app.getString(R.string.cannot_save_recording), ShadowToast.getTextOfLatestToast());
        assertNull(support.nextStarted(NotificationActivity.class));
        assertEquals(0, support.ownedRows(videos));
        assertNull(service.getMediaRecorder());
        // The notification returns to the float layout once the failed recording is abandoned.
        assertEquals(R.layout.notification_float, support.notification().contentView.getLayoutId());
        assertFalse(support.last(StateEvent.class).isRecording);
    }

    @Test
    public void cancelLeavesNoFileAndNoRow() {
        support.send("ACT_RECORD");
        File output = new File(service.getOutputPath());
        support.send("ACT_CANCEL");
        assertFalse(output.exists());
        assertEquals(0, support.ownedRows(videos));
        assertNull(support.nextStarted(NotificationActivity.class));
        assertFalse(support.last(StateEvent.class).isRecording);
    }

    @Test
    public void countdownDelaysTheRecording() {
        // With "3", the assertions below expect the recorder 3 s after ACT_RECORD: none at 2900 ms
        // of main-looper time, and one recording by 3100 ms.
        PrefsKt.getSharedPref(support.app).edit().putString("USE_COUNTDOWN", "3").apply();
        support.send("ACT_RECORD");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(service.getMediaRecorder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(service.getMediaRecorder()).getState());
    }

    @Test
    public void popupOpensSharesAndDeletesThePublishedVideo() throws Exception {
        support.send("ACT_RECORD");
        support.send("ACT_STOP");
        PathEvent path = support.await(PathEvent.class);
        // Opened through support so that stop() destroys the popup activity.
        NotificationActivity popup = support.open(NotificationActivity.class, support.nextStarted(NotificationActivity.class));
        popup.findViewById(R.id.iv_video).performClick();
        assertEquals(path.path, support.nextStarted(VideoPlayerActivity.class).getStringExtra("path"));
        popup.findViewById(R.id.iv_share).performClick();
        // Sharing starts a chooser; the real send intent rides in its EXTRA_INTENT.
        Intent share = shadowOf(support.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(path.path), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Deleting asks for confirmation first, and the delete completes in the background, so the
        // row count is polled until it reaches zero.
        popup.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        support.await("the row deleted", () -> support.ownedRows(videos) == 0);
    }
}
