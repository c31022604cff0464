package app.dialogs;

import com.qualedex.screen.capture.ui.view.CustomScroller;

/**
 * Hides the scroller handle when invoked and always returns p.g.a.
 */
public final class ScrollerHideAction extends p.l.c.i_2 implements p.l.b.a<p.g> {
    public final CustomScroller scroller;

    public ScrollerHideAction(CustomScroller customScroller) {
        super(0);
        this.scroller = customScroller;
    }

    @Override
    public Object invoke() {
        this.scroller.hideHandle();
        return p.g.a;
    }
}
