/*
 * Scroll callback that writes the title of the screenshot at a given position into the screenshots
 * scroller's bubble, and does nothing while the fragment has no adapter.
 */
package app.ui.listeners;

import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.ui.fragment.ScreenshotFragment;
import com.qualedex.screen.capture.ui.view.CustomScroller;

import app.event.ScreenshotEntry;
import app.gallery.ui.ScreenshotAdapter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ScreenshotScrollListener extends Lambda<Unit> implements Function1<Integer, Unit> {
  public final ScreenshotFragment fragment;

  public ScreenshotScrollListener(ScreenshotFragment fragment) {
    super(1);
    this.fragment = fragment;
  }

  // Shows the title of the screenshot at the scrolled position in the scroller bubble
  @Override
  public Unit invoke(Integer pos) {
    int pos2 = ((Number) pos).intValue();
    ScreenshotAdapter adapter = fragment.getScreenshotsAdapter();
    if (adapter != null) {
      // getOrNull makes an out-of-range position yield null, and a missing screenshot or title
      // shows an empty bubble; position 5 among 3 screenshots gives "".
      ScreenshotEntry screenshot = (ScreenshotEntry) CollectionsKt.getOrNull(adapter.screenshots, pos2);
      CustomScroller customScroller = (CustomScroller) fragment.findViewById(R.id.screenshots_customscroller);
      String string = screenshot != null ? screenshot.title : null;
      if (string == null) {
        string = "";
      }
      customScroller.updateBubbleText(string);
    }
    return Unit.INSTANCE;
  }

}
