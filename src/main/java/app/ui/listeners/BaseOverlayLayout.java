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

}
