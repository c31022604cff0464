/*
 * A Kotlin no-argument function that tears down a FloatService recording. It stops and frees the
 * MediaRecorder. When audio is on and audioMode is "1", it clears the recording and paused flags,
 * then stops and frees the AudioRecord. After that it runs the timer clearing, the media-session
 * release and onRecordingStopped in that order, and finally posts a StopEvent on the default
 * EventBus.
 */
package f.a.a.a.service;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.qualedex.screen.capture.service.FloatService;

import app.event.StopEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.greenrobot.eventbus.EventBus;

public final class StopRecordingAction extends Lambda<Unit> implements Function0<Unit> {
    public final FloatService service;

    public StopRecordingAction(FloatService service) {
        super(0);
        this.service = service;
    }

    @Override
    public Unit invoke() {
        // Exceptions from stop, reset or release are swallowed, after a last release, so the rest
        // of teardown still runs.
        try {
            MediaRecorder mediaRecorder = service.mediaRecorder;
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
            }
            // else mediaRecorder is NULL, We're still correct.
        } catch (Exception ignored) {
            service.mediaRecorder.release();
        }
        // The field is set to null even after a failed stop, so later code never sees the old
        // recorder.
        service.mediaRecorder = null;
        if (service.hasAudio && Intrinsics.areEqual("1", service.audioMode)) {
            try {
                // Both flags are cleared before any AudioRecord call, so they stay false even if
                // the calls below throw.
                service.isRecording = false;
                service.isPaused = false;
                AudioRecord record = service.audioRecord;
                // A null audioRecord throws here; the empty catch absorbs it, which skips both
                // stop and release.
                Intrinsics.checkNotNull(record);
                // stop() runs only while the recorder is actually recording, and release() only
                // when it is initialized. Each check reads the field again.
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    record = service.audioRecord;
                    Intrinsics.checkNotNull(record);
                    record.stop();
                }
                record = service.audioRecord;
                Intrinsics.checkNotNull(record);
                if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                    record = service.audioRecord;
                    Intrinsics.checkNotNull(record);
                    record.release();
                }
            } catch (Exception ignored) {
            }
        }
        FloatService.clearTimer(service);
        FloatService.releaseMediaSession(service);
        service.onRecordingStopped();

        // Posted only after every teardown call above has returned.
        EventBus.getDefault().post(new StopEvent());
        return Unit.INSTANCE;
    }
}
