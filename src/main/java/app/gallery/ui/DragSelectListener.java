/*
 * Turns drag gestures from CustomRecyclerView into selection changes on a SelectableAdapter. A
 * single hit item is selected directly. onDragSelect selects the span between selectedIndex and
 * min and clears positions on either side of it, so shrinking a drag undoes earlier selections.
 * Every change passes true as the third setSelected argument.
 */
package app.gallery.ui;

import com.qualedex.screen.capture.ui.view.CustomRecyclerView;

import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class DragSelectListener implements CustomRecyclerView.DragListener {

    public final SelectableAdapter adapter;

    public DragSelectListener(SelectableAdapter adapter2) {
        adapter = adapter2;
    }

    @Override
    public void onItemSelected(int index) {
        adapter.setSelected(true, index, true);
    }

    @Override
    public void onDragSelect(int selectedIndex, int min, int max, int firstCompletelyVisibleItemPosition) {
        int i;
        int intValue;
        SelectableAdapter adapter2 = adapter;
        // Negative min or max values are clamped to 0 before use.
        // firstCompletelyVisibleItemPosition is not clamped, which is why it is tested against -1
        // below.
        int max2 = Math.max(0, min);
        int max3 = Math.max(0, max);
        Iterable iterable;
        // When min equals selectedIndex, nothing is added. Every position from max through
        // firstCompletelyVisibleItemPosition, inclusive, is cleared except selectedIndex, and the
        // range is empty if max is the larger of the two.
        if (selectedIndex == max2) {
            iterable = new IntRange(max3, firstCompletelyVisibleItemPosition);
            Collection arrayList = new ArrayList();
            for (Object next : iterable) {
                if (((Number) next).intValue() != selectedIndex) {
                    arrayList.add(next);
                }
            }
            Iterator it = ((List) arrayList).iterator();
            while (it.hasNext()) {
                adapter2.setSelected(false, ((Number) it.next()).intValue(), true);
            }
        } else if (max2 > selectedIndex) {
            if (selectedIndex <= max2) {
                i = selectedIndex;
                while (true) {
                    adapter2.setSelected(true, i, true);
                    if (i == max2) {
                        break;
                    }
                    i++;
                }
            }
            if (firstCompletelyVisibleItemPosition > -1 && firstCompletelyVisibleItemPosition > max2) {
                iterable = new IntRange(max2 + 1, firstCompletelyVisibleItemPosition);
                Collection arrayList2 = new ArrayList();
                for (Object next2 : iterable) {
                    if (((Number) next2).intValue() != selectedIndex) {
                        arrayList2.add(next2);
                    }
                }
                Iterator it2 = ((List) arrayList2).iterator();
                while (it2.hasNext()) {
                    adapter2.setSelected(false, ((Number) it2.next()).intValue(), true);
                }
            }
            if (max3 > -1) {
                for (i = max3; i < selectedIndex; i++) {
                    adapter2.setSelected(false, i, true);
                }
            }
        } else {
            // When min is below selectedIndex, min through selectedIndex is selected. Positions
            // from max up to but not including min are cleared, and so is everything after
            // selectedIndex through firstCompletelyVisibleItemPosition.
            if (max2 <= selectedIndex) {
                i = max2;
                while (true) {
                    adapter2.setSelected(true, i, true);
                    if (i == selectedIndex) {
                        break;
                    }
                    i++;
                }
            }
            if (max3 > -1 && max3 < max2) {
                iterable = kotlin.ranges.RangesKt.until(max3, max2);
                Collection arrayList3 = new ArrayList();
                for (Object next3 : iterable) {
                    if (((Number) next3).intValue() != selectedIndex) {
                        arrayList3.add(next3);
                    }
                }
                Iterator it3 = ((List) arrayList3).iterator();
                while (it3.hasNext()) {
                    adapter2.setSelected(false, ((Number) it3.next()).intValue(), true);
                }
            }
            if (firstCompletelyVisibleItemPosition > -1 && (intValue = selectedIndex + 1) <= firstCompletelyVisibleItemPosition) {
                i = intValue;
                while (true) {
                    adapter2.setSelected(false, i, true);
                    if (i == firstCompletelyVisibleItemPosition) {
                        break;
                    }
                    i++;
                }
            }
        }
        if (max != firstCompletelyVisibleItemPosition) {
            adapter.setLastSelectedPosition(-1);
        }
    }
}
