/*
 * Hides or restores a FloatService's floating controls around video processing, with the action
 * chosen by id. Id 0 marks the service as processing, shows a wait toast and hides the floating
 * view, record, screenshot and home buttons. Id 1 shows a saved toast, makes the same four visible
 * again and clears the removed flag. When floatingView is null, either path shows only its toast.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.service.FloatService;
import app.prefs.UtilsKt;

public final class ProcessingVisibilityTask implements Runnable {
    // Selects which of the two actions run() performs on the service.
    public final int id;
    public final FloatService service;

    public ProcessingVisibilityTask(int id, FloatService service) {
        this.id = id;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.id;
        if (i != 0) {
            if (i == 1) {
                // Id 1 leaves isProcessing as it finds it.
                UtilsKt.toast(this.service, R.string.video_saved, 0);
                View view = this.service.floatingView;
                if (view != null) {
                    UtilsKt.visible(view);
                    UtilsKt.visible(FloatService.getRecordButton(this.service));
                    UtilsKt.visible(FloatService.getScreenshotButton(this.service));
                    ImageView imageView = this.service.homeButton;
                    UtilsKt.visible(imageView);
                    // Shown again, the bubble takes taps and drags even if it was dropped on the remove target.
                    this.service.setRemoved(false);
                }
            } else {
                // Any id other than 0 or 1 raises NullPointerException here.
                throw null;
            }
        } else {
            // Set before the null check, so the flag is true even when no floating view exists.
            this.service.isProcessing = true;
            UtilsKt.toast(this.service, R.string.processing_video_wait, 1);
            View view2 = this.service.floatingView;
            if (view2 != null) {
                UtilsKt.gone(view2);
                UtilsKt.gone(FloatService.getRecordButton(this.service));
                UtilsKt.gone(FloatService.getScreenshotButton(this.service));
                ImageView imageView2 = this.service.homeButton;
                UtilsKt.gone(imageView2);
            }
        }
    }
}
