/*
 * Reports NON_PERSONALIZED to callback on the first run while the shared flag is unset, then sets
 * the flag, so a later run with the same flag does nothing.
 */
package app.ads.util;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class OnceCallbackRunnable implements Runnable {
  public final Ref.BooleanRef state;
  public final Function1 callback;

  public OnceCallbackRunnable(final Ref.BooleanRef state, final Function1 callback) {
    this.state = state;
    this.callback = callback;
  }

  @Override
  public final void run() {
    if (!this.state.element) {
      this.state.element = true;
      this.callback.invoke("NON_PERSONALIZED");
    }
  }
}
