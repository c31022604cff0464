/*
 * Scroll callback that writes the title of the record at a given position into the records
 * scroller's bubble, and does nothing while the fragment has no adapter.
 */
package app.ui.listeners;

import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.ui.fragment.RecordFragment;
import com.qualedex.screen.capture.ui.view.CustomScroller;

import app.event.RecordEntry;
import app.gallery.ui.RecordSelectionAdapter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RecordScrollListener extends Lambda<Unit> implements Function1<Integer, Unit> {
  public final RecordFragment fragment;

  public RecordScrollListener(RecordFragment fragment) {
    super(1);
    this.fragment = fragment;
  }

  // Shows the title of the record at the scrolled position in the scroller bubble
  @Override
  public Unit invoke(Integer pos) {
    int pos2 = ((Number) pos).intValue();
    RecordSelectionAdapter adapter = fragment.getRecordsAdapter();
    if (adapter != null) {
      // getOrNull makes an out-of-range position yield null, and a missing record or title shows
      // an empty bubble; position 12 among 10 records gives "".
      RecordEntry record = (RecordEntry) CollectionsKt.getOrNull(adapter.records, pos2);
      CustomScroller customScroller = (CustomScroller) fragment.findViewById(R.id.records_custom_scroller);
      String string = record != null ? record.title : null;
      if (string == null) {
        string = "";
      }
      customScroller.updateBubbleText(string);
    }
    return Unit.INSTANCE;
  }

}
