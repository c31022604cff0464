package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.service.FloatService;
import app.prefs.UtilsKt;

/**
 * Hides the floating controls while a video is processing (id 0) and shows them again with a saved
 * toast when it is done (id 1).
 */
public final class ProcessingVisibilityTask implements Runnable {
    // Selects which of the two actions run() performs on the target service.
    public final int id;
    public final Object target;

    public ProcessingVisibilityTask(int i, Object obj) {
        this.id = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.id;
        if (i != 0) {
            if (i == 1) {
                UtilsKt.toast((FloatService) this.target, R.string.video_saved, 0);
                View view = ((FloatService) this.target).floatingView;
                // Without the floating view, only the toast appears; the children are shown only
                // when it exists.
                if (view != null) {
                    UtilsKt.visible(view);
                    UtilsKt.visible(FloatService.getRecordButton((FloatService) this.target));
                    UtilsKt.visible(FloatService.getScreenshotButton((FloatService) this.target));
                    ImageView imageView = ((FloatService) this.target).homeButton;
                    UtilsKt.visible(imageView);
                    // Shown again, the bubble takes taps and drags even if it was dropped on the remove target.
                    ((FloatService) this.target).setRemoved(false);
                }
            } else {
                // Any id other than 0 or 1 makes run() throw a NullPointerException.
                throw null;
            }
        } else {
            FloatService floatService = (FloatService) this.target;
            // Set before the toast and the hiding, so the flag is already raised even when
            // floatingView is null and nothing gets hidden.
            floatService.isProcessing = true;
            UtilsKt.toast(floatService, R.string.processing_video_wait, 1);
            View view2 = ((FloatService) this.target).floatingView;
            if (view2 != null) {
                UtilsKt.gone(view2);
                UtilsKt.gone(FloatService.getRecordButton((FloatService) this.target));
                UtilsKt.gone(FloatService.getScreenshotButton((FloatService) this.target));
                ImageView imageView2 = ((FloatService) this.target).homeButton;
                UtilsKt.gone(imageView2);
            }
        }
    }
}
