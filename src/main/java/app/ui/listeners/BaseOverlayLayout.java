package app.ui.listeners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Overlay base; each subclass defines how its content refreshes and resets.
 */
public abstract class BaseOverlayLayout extends RelativeLayout {
  public abstract void refreshContent();

  public abstract void reset();

  public BaseOverlayLayout(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  // Called for each tab page when the activity resumes; a page reloads here what changed meanwhile.
  public void onActivityResume() {
    reset();
  }

  public void onActivityDestroy() {
  }

}
