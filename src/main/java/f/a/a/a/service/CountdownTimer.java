/*
 * Wraps Android's CountDownTimer around a FloatService. Each tick writes the whole seconds left
 * into the service's countdownText, and onFinish calls the service's startRecording. If that call
 * throws ErrnoException or IllegalStateException, a short toast is shown and the service's
 * stopRecording runs.
 */
package f.a.a.a.service;

import android.os.CountDownTimer;
import android.system.ErrnoException;
import android.widget.TextView;

import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.service.FloatService;

import app.prefs.UtilsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Counts down before the recording session starts, showing the remaining
 * seconds in the countdown view, and starts the recording when finished.
 */
public final class CountdownTimer extends CountDownTimer {

    public final FloatService service;

    public CountdownTimer(FloatService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onFinish() {
        try {
            // Makes the ErrnoException handler below legal Java; startRecording() does not declare it.
            if (false) {
                throw (ErrnoException) null;
            }
            FloatService context = service;
            context.startRecording();
        } catch (ErrnoException e) {
            FloatService context = service;
            // The ErrnoException case always shows the fixed no-space message, not the text of the
            // exception.
            String text = context.getString(R.string.no_space_left_on_device);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.no_space_left_on_device)");
            UtilsKt.showToastDefault(context, text, 0);
            service.stopRecording();
        } catch (IllegalStateException e) {
            // The exception's toString text is shown as it is, including the class name.
            UtilsKt.showToastDefault(service, e.toString(), 0);
            service.stopRecording();
        }
    }

    @Override
    public void onTick(long duration) {
        // Once 1000 ms or less remain, the text is hidden but still updated below. For example,
        // 950 ms gives 950 / 1000 = 0.
        if (duration <= 1000) {
            TextView componentTxt = service.countdownText;
            if (componentTxt != null) UtilsKt.invisible(componentTxt);
        }
        TextView componentTxt = service.countdownText;
        // Integer division truncates, so 2999 ms shows "2".
        if (componentTxt != null) componentTxt.setText(String.valueOf(duration / 1000L));
    }
}
