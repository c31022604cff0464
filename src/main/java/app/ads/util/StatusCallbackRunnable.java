/*
 * Reports whatever string result holds at that moment to callback, once. The first run with the
 * flag unset sets it and reports; later runs with the same flag do nothing.
 */
package app.ads.util;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class StatusCallbackRunnable implements Runnable {
  public final Ref.BooleanRef flag;
  public final Function1 callback;
  public final Ref.ObjectRef result;

  public StatusCallbackRunnable(final Ref.BooleanRef flag, final Function1 callback, final Ref.ObjectRef result) {
    this.flag = flag;
    this.callback = callback;
    this.result = result;
  }

  @Override
  public final void run() {
    if (!flag.element) {
      flag.element = true;
      callback.invoke((String) result.element);
    }
  }
}
