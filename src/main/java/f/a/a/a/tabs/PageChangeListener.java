package f.a.a.a.tabs;

import androidx.viewpager.widget.ViewPager;

import p.l.b.l_2;

/**
 * PageChangeListener forwards the page callback {@link ViewPager.i_2#c(int)}
 * to a single function; the other two callbacks do nothing.
 */
public final class PageChangeListener implements ViewPager.i_2 {

    public final l_2 pageCallback;

    public PageChangeListener(l_2 callback) {
        pageCallback = callback;
    }

    /**
     * Scroll offsets and scroll state changes are ignored.
     */
    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void b(int state) {

    }

    @Override
    public void c(int position) {
        // No null guard here, so pageCallback must be non-null.
        pageCallback.c(position);
    }
}
