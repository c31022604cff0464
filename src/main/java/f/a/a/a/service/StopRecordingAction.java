package f.a.a.a.service;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.qualedex.screen.capture.service.FloatService;

import app.event.StopEvent;
import p.g;
import p.l.b.a;
import p.l.c.h;
import p.l.c.i_2;
import s.a.a.c;

public final class StopRecordingAction extends i_2 implements a<g> {
    public final FloatService service;

    public StopRecordingAction(FloatService service) {
        super(0);
        this.service = service;
    }

    @Override
    public Object invoke() {
        // Exceptions from stop, reset or release are swallowed so the rest of teardown still runs.
        try {
            MediaRecorder mediaRecorder = service.mediaRecorder;
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
            }
            // else mediaRecorder is NULL, We're still correct.
        } catch (Exception ignored) {
        }
        // Cleared even when stopping threw, so the failed recorder is not reused.
        service.mediaRecorder = null;
        // The AudioRecord is only torn down when audio is on and audioMode is "1".
        if (service.hasAudio && h.a("1", service.audioMode)) {
            try {
                // The flags are cleared first, so they are reset even if the AudioRecord calls
                // throw.
                service.isRecording = false;
                service.isPaused = false;
                AudioRecord record = service.audioRecord;
                h.c(record);
                // Stop only while recording and release only once initialized, so neither call
                // hits the wrong state.
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    record = service.audioRecord;
                    h.c(record);
                    record.stop();
                }
                record = service.audioRecord;
                h.c(record);
                if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                    record = service.audioRecord;
                    h.c(record);
                    record.release();
                }
            } catch (Exception ignored) {
            }
        }
        // Runs after both recorders are handled; StopEvent is posted last.
        FloatService.clearTimer(service);
        FloatService.releaseMediaSession(service);
        service.onRecordingStopped();

        c.b().f(new StopEvent());
        return g.a;
    }
}
