/*
 * Runnable that changes the fields of the service held by a StopRecording. The view swaps happen
 * only when floatingText exists. The counter reset and the TimeEvent post always happen.
 */
package f.a.a.a.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.service.FloatService;
import com.qualedex.screen.capture.service.StopRecording;

import app.event.TimeEvent;
import app.prefs.UtilsKt;
import kotlin.jvm.internal.Intrinsics;
import org.greenrobot.eventbus.EventBus;

/**
 * Resets the floating controls to their idle state and the elapsed
 * time to zero, then posts the new elapsed time.
 */
public final class UiRefreshRunnable implements Runnable {

    public final StopRecording holder;

    public UiRefreshRunnable(StopRecording holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // The floatingText check gates all the view swaps. When the text view is absent, none of
        // the uninitialized-property throws below can fire.
        if (holder.service.floatingText != null) {
            CameraView cameraView = holder.service.cameraView;
            // The camera preview is optional, so a null view is simply skipped.
            if (cameraView != null) UtilsKt.invisible(cameraView);
            ImageView imageView = holder.service.floatingImage;
            // floatingImage must exist here; a null one throws as uninitialized, unlike the optional
            // camera and layout views.
            if (imageView != null) {
                UtilsKt.visible(imageView);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("floatingImage");
                throw null;
            }
            View layoutView = holder.service.floatingLayout;
            // The layout is optional like the camera view; a null one is skipped.
            if (layoutView != null) UtilsKt.visible(layoutView);

            TextView textView = holder.service.floatingText;
            // Same rule as floatingImage: a null floatingText throws as uninitialized.
            if (textView != null) {
                UtilsKt.invisible(textView);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("floatingText");
                throw null;
            }
            FloatService context = holder.service;
            ImageView recordButton = FloatService.getRecordButton(context);
            // The record button goes back to the white record icon.
            recordButton.setImageResource(R.drawable.ic_record_white);
            FloatService context2 = holder.service;
            // The home button is shown first, then its icon is reset to the white home drawable.
            UtilsKt.visible(FloatService.getHomeButton(context2));
            FloatService context3 = holder.service;
            FloatService.getHomeButton(context3).setImageResource(R.drawable.ic_home_white);
        }
        // The count is reset even when floatingText is null, so the next TimerTickTask run posts
        // 1.
        holder.service.elapsedSeconds = 0;
        TextView textView = holder.service.floatingText;
        // formatDuration(0) gives the label its zero-time text, but only when the view exists.
        if (textView != null) textView.setText(UtilsKt.formatDuration(0));
        // The field was just set to 0, so the event normally carries 0.
        EventBus.getDefault().post(new TimeEvent(holder.service.elapsedSeconds));
    }
}
