package f.a.a.a.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qualedex.screen.capture.service.FloatService;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * helper class for handling touches on the floating window,
 * providing drag features as well as properly updating
 * the layout params hosted inside the WindowManager host.
 *
 * @param service         the service running
 * @param startX          window X coordinate at touch down
 * @param layoutParams    layout params of the window
 * @param startY          window Y coordinate at touch down
 * @param touchDownX      the X coordinate of the initial touch
 * @param touchDownY      the Y coordinate of the initial touch
 */
public final class TouchDragListener implements View.OnTouchListener {

    public final FloatService service;
    public final Ref.IntRef startX;
    public final WindowManager.LayoutParams layoutParams;
    public final Ref.IntRef startY;
    public final Ref.FloatRef touchDownX;
    public final Ref.FloatRef touchDownY;


    public TouchDragListener(FloatService service, Ref.IntRef startX, WindowManager.LayoutParams layoutParams, Ref.IntRef startY, Ref.FloatRef touchDownX, Ref.FloatRef touchDownY) {
        this.service = service;
        this.startX = startX;
        this.layoutParams = layoutParams;
        this.startY = startY;
        this.touchDownX = touchDownX;
        this.touchDownY = touchDownY;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Intrinsics.checkNotNullExpressionValue(event, "event");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Window position and touch point are captured on down, so every move is measured
                // from the same origin.
                startX.element = layoutParams.x;
                startY.element = layoutParams.y;

                // Raw coordinates are screen based, so the window moving under the finger does not
                // shift them.
                touchDownX.element = event.getRawX();
                touchDownY.element = event.getRawY();

                View floatingView = view;
                Intrinsics.checkNotNull(floatingView);
                // Any horizontal offset on the view is cleared when a drag starts.
                floatingView.setTranslationX(0f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: start y 200, touch down at raw y 500, finger now at 540 gives y 240.
                // Fractions are truncated by the cast.
                layoutParams.y = startY.element + (int) (event.getRawY() - touchDownY.element);
                layoutParams.x = startX.element + (int) (event.getRawX() - touchDownX.element);
                // Update the layout with new X & Y coordinate
                try {
                    View view2 = view;
                    // Updating a view that is not attached throws, so the check and the catch keep
                    // a late move from crashing.
                    if (view2 != null && view2.isAttachedToWindow()) {
                        Intrinsics.checkNotNull(view2);
                        FloatService.windowManagerOf(this.service).updateViewLayout(view,
                                layoutParams);
                    }
                } catch (Exception ignored) {
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
