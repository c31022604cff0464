/*
 * Wraps CustomScroller.hideHandle as a no-argument Kotlin function, so it can be passed wherever a
 * Function0 callback is expected.
 */
package app.dialogs;

import com.qualedex.screen.capture.ui.view.CustomScroller;

/**
 * Hides the scroller handle when invoked and always returns kotlin.Unit.INSTANCE.
 */
public final class ScrollerHideAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final CustomScroller scroller;

    public ScrollerHideAction(CustomScroller customScroller) {
        super(0);
        this.scroller = customScroller;
    }

    @Override
    public kotlin.Unit invoke() {
        this.scroller.hideHandle();
        return kotlin.Unit.INSTANCE;
    }
}
