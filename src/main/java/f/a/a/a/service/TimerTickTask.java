/*
 * A java.util TimerTask that adds one to a FloatService's elapsedSeconds on each run, unless the
 * service is paused. The label update goes through the service's Handler because the task runs on
 * the Timer thread. A TimeEvent carrying the new count is then posted on the default EventBus.
 */
package f.a.a.a.service;

import android.os.Handler;
import android.widget.TextView;

import com.qualedex.screen.capture.service.FloatService;

import app.event.TimeEvent;
import app.prefs.UtilsKt;
import org.greenrobot.eventbus.EventBus;

import java.util.TimerTask;

public final class TimerTickTask extends TimerTask {

    public final FloatService service;

    public TimerTickTask(FloatService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        FloatService context = service;
        // A paused tick returns early, with no increment, no label update and no event.
        if (context.paused) return;
        ++context.elapsedSeconds;
        Handler mHandler = context.handler;
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The count is read when the posted Runnable runs, which can be after further
                    // increments.
                    int seconds = service.elapsedSeconds;
                    TextView textView = service.floatingText;
                    if (textView != null) {
                        textView.setText(UtilsKt.formatDuration(seconds));
                    }
                }
            });
        }
        EventBus.getDefault().post(new TimeEvent(service.elapsedSeconds));
    }
}
