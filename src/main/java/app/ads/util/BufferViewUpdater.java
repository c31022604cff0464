/*
 * Runnable that hides the activity's buffer_view frame through UtilsKt.invisible when the frame is
 * visible, and leaves it unchanged otherwise.
 */
package app.ads.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import app.prefs.UtilsKt;

import com.qualedex.screen.capture.R;

public final class BufferViewUpdater implements Runnable {
  public final Activity activity;

  public BufferViewUpdater(final Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (((FrameLayout) activity.findViewById(R.id.buffer_view)).getVisibility() == View.VISIBLE) {
      UtilsKt.invisible((FrameLayout) activity.findViewById(R.id.buffer_view));
    }
  }
}
