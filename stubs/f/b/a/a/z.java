// Stands in for Play Billing's acknowledge-purchase task (R8-renamed): it reports the purchase
// acknowledged on the main thread.
package f.b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class z implements Callable<Void> {
  private final b listener;

  public z(d client, a params, b listener) {
    this.listener = listener;
  }

  @Override
  public Void call() {
    new Handler(Looper.getMainLooper()).post(() -> listener.a(r_2.k));
    return null;
  }
}
