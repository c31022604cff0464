// Stands in for Play Billing's client implementation (R8-renamed), with the fields the app's
// inlined billing code reads: a_4 connection state (0 disconnected, 1 connecting, 3 closed),
// d broadcast manager, h service connection, f_4 context, b library version, m whether
// acknowledging is supported. It stands in for a client connected to a store that holds no
// purchase and offers no product, so the app stays unpaid, unless a test hands it purchases
// through holdPurchases.
package f.b.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class d extends c {
  static List<Purchase> heldPurchases = new ArrayList<>();

  public int a_4;
  public final v d;
  public q_2 h;
  public final Context f_4;
  public final String b = "3.0.0";
  public boolean m;
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  public d(Context context, h listener) {
    f_4 = context.getApplicationContext();
    d = new v(f_4);
  }

  // For tests only: the store answers purchase queries with these purchases.
  public static void holdPurchases(List<Purchase> purchases) {
    heldPurchases = new ArrayList<>(purchases);
  }

  @Override
  public boolean a() {
    // This is ready whatever a_4 says. The library's isReady holds only for a connected client.
    return true;
  }

  public Future<?> d(Callable<?> task, long timeoutMillis, Runnable onTimeout) {
    Future<?> future = executor.submit(task);
    if (onTimeout != null) {
      new Handler(Looper.getMainLooper()).postDelayed(() -> {
        if (!future.isDone()) {
          future.cancel(true);
          onTimeout.run();
        }
      }, timeoutMillis);
    }
    return future;
  }

  // Launches the purchase flow. Never reached: the store offers no product to buy.
  public g e(Activity activity, SkuDetails skuDetails) {
    return r_2.c;
  }

  public g b() {
    return a_4 == 0 || a_4 == 3 ? r_2.l : r_2.j;
  }
}
