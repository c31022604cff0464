package f.a.a.a.tabs;

import androidx.viewpager.widget.ViewPager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * PageChangeListener forwards the page callback {@link ViewPager.OnPageChangeListener#onPageSelected(int)}
 * to a single function; the other two callbacks do nothing.
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final Function1 pageCallback;

    public PageChangeListener(Function1<? super Integer, Unit> callback) {
        pageCallback = callback;
    }

    /**
     * Scroll offsets and scroll state changes are ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // No null guard here, so pageCallback must be non-null.
        pageCallback.invoke(position);
    }
}
