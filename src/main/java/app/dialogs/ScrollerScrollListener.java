/*
 * Keeps CustomScroller's handle in step with a RecyclerView. Scroll-state changes show or hide the
 * handle, and each scroll delta is added to the scroller's stored position, clamped and used to
 * reposition the handle. The position is built by summing deltas rather than by querying the list,
 * so it depends on receiving every onScrolled call.
 */
package app.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualedex.screen.capture.ui.view.CustomScroller;

public final class ScrollerScrollListener extends RecyclerView.OnScrollListener {
    public final CustomScroller scroller;

    public ScrollerScrollListener(CustomScroller customScroller) {
        this.scroller = customScroller;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        CustomScroller customScroller = this.scroller;
        // A scroller that is not scrollable always gets a delayed hide, whatever the new state is.
        if (!customScroller.isScrollable) {
            customScroller.hideHandleDelayed();
        } else if (newState == 1) {
            // dragging
            customScroller.showHandle();
        } else if (newState == 0) {
            // idle
            customScroller.hideHandleDelayed();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recyclerView, "rv");
        CustomScroller customScroller = this.scroller;
        if (customScroller.isScrollable) {
            View view = customScroller.thumb;
            kotlin.jvm.internal.Intrinsics.checkNotNull(view);
            // While the thumb is not selected, the label is made transparent and blanked, and any
            // pending work on its handler is cancelled.
            if (!view.isSelected()) {
                TextView textView = this.scroller.label;
                if (textView != null) {
                    textView.setAlpha(0.0f);
                }
                TextView textView2 = this.scroller.label;
                if (textView2 != null) {
                    textView2.setText("");
                }
                this.scroller.labelHandler.removeCallbacksAndMessages((Object) null);
            }
            CustomScroller customScroller2 = this.scroller;
            customScroller2.currentScrollX += dx;
            customScroller2.currentScrollY += dy;
            // Each axis is kept within 0 to its max. For example, with currentScrollY 950, dy 100
            // and maxY 1000, the sum 1050 is clamped to 1000.
            customScroller2.currentScrollX = (int) customScroller2.clamp(0, customScroller2.maxX, customScroller2.currentScrollX);
            CustomScroller customScroller3 = this.scroller;
            customScroller3.currentScrollY = (int) customScroller3.clamp(0, customScroller3.maxY, customScroller3.currentScrollY);
            this.scroller.updateHandlePosition();
        }
    }
}
