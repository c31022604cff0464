package f.a.a.a.tabs;

import com.google.android.material.tabs.TabLayout;

import p.l.b.l_2;
import p.l.c.h;

/**
 * TabSelectionListener forwards two of the tab callbacks to the given
 * functions; the third callback does nothing.
 */
public final class TabSelectionListener implements TabLayout.d {

    /**
     * Both functions are optional; a null one turns its callback into a no-op.
     */
    public final l_2 unselectedCallback;
    public final l_2 selectedCallback;

    /**
     * @param unselected the unselected callback, may be null
     * @param selected   the selected callback, may be null
     */
    public TabSelectionListener(l_2 unselected,
                         l_2 selected) {
        unselectedCallback = unselected;
        selectedCallback = selected;
    }

    @Override
    public void a(TabLayout.g tab) {
        // Forwards nothing to either stored function.
        h.e(tab, "tab");
    }

    @Override
    public void b(TabLayout.g tab) {
        h.e(tab, "tab");
        l_2 callback = unselectedCallback;
        // Called with the tab itself when it is unselected.
        if (callback != null) callback.c(tab);
    }

    @Override
    public void c(TabLayout.g tab) {
        h.e(tab, "tab");
        l_2 callback = selectedCallback;
        // Called with the tab itself when it is selected.
        if (callback != null) callback.c(tab);
    }
}
