package f.a.a.a.tabs;

import com.google.android.material.tabs.TabLayout;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * TabSelectionListener forwards two of the tab callbacks to the given
 * functions; the third callback does nothing.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {

    /**
     * Both functions are optional; a null one turns its callback into a no-op.
     */
    public final Function1 unselectedCallback;
    public final Function1 selectedCallback;

    /**
     * @param unselected the unselected callback, may be null
     * @param selected   the selected callback, may be null
     */
    public TabSelectionListener(Function1 unselected,
                         Function1 selected) {
        unselectedCallback = unselected;
        selectedCallback = selected;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Forwards nothing to either stored function.
        Intrinsics.checkNotNullParameter(tab, "tab");
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        Function1 callback = unselectedCallback;
        // Called with the tab itself when it is unselected.
        if (callback != null) callback.invoke(tab);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        Function1 callback = selectedCallback;
        // Called with the tab itself when it is selected.
        if (callback != null) callback.invoke(tab);
    }
}
