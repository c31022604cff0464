/*
 * Syncs the custom scroller with the file picker list by setting the scroller's scroll position to
 * the RecyclerView's current vertical scroll offset, in the units that computeVerticalScrollOffset
 * reports.
 */
package app.dialogs;

import android.view.View;

import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.ui.view.CustomRecyclerView;
import com.qualedex.screen.capture.ui.view.CustomScroller;

public final class ScrollOffsetAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final View view;

    public ScrollOffsetAction(View view) {
        super(0);
        this.view = view;
    }

    @Override
    public kotlin.Unit invoke() {
        ((CustomScroller) this.view.findViewById(R.id.customscroller_filepicker)).setScrollToY(((CustomRecyclerView) this.view.findViewById(R.id.rv_filepicker)).computeVerticalScrollOffset());
        return kotlin.Unit.INSTANCE;
    }
}
