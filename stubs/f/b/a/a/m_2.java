// Stands in for Play Billing's SKU details query task (R8-renamed): there is no store, so it
// answers on the main thread with no SKU details.
package f.b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class m_2 implements Callable<Void> {
  private final i_2 listener;

  public m_2(d client, String skuType, List<t> skus, i_2 listener) {
    this.listener = listener;
  }

  @Override
  public Void call() {
    new Handler(Looper.getMainLooper()).post(() -> listener.a(r_2.k, new ArrayList<>()));
    return null;
  }
}
