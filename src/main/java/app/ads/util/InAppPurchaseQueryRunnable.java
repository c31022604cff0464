/*
 * Fetches the in-app purchases and passes the list to callback, or null when the result code is
 * not 0. The query goes through the client, and the calling thread blocks for up to 5000 ms while
 * it waits.
 */
package app.ads.util;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.jvm.functions.Function1;

public final class InAppPurchaseQueryRunnable implements Runnable {
  public final Function1 callback;

  public InAppPurchaseQueryRunnable(final Function1 callback) {
    this.callback = callback;
  }

  @Override
  public final void run() {
    f.b.a.a.d billingClient = (f.b.a.a.d) BillingManager.getBillingClient(BillingManager.INSTANCE);
    boolean ready = billingClient.a();
    Purchase.a successResult;
    if (!ready) {
      // A client that is not ready gives a failed result here rather than starting a connection;
      // only BillingManager.runWhenBillingReady connects.
      successResult = new Purchase.a(f.b.a.a.r_2.l, null);
    } else if (TextUtils.isEmpty("inapp")) {
      f.f.b.c.e.e.a.b("BillingClient", "Please provide a valid SKU type.");
      successResult = new Purchase.a(f.b.a.a.r_2.f, null);
    } else {
      Future future = billingClient.d(new f.b.a.a.k_2(billingClient, "inapp"), 5000L, null);
      try {
        // A timeout or a cancellation maps to one result. Any other exception, such as an
        // interruption, an execution failure or a null future, falls to the second catch.
        successResult = (Purchase.a) future.get(5000L, TimeUnit.MILLISECONDS);
      } catch (TimeoutException | CancellationException e) {
        successResult = new Purchase.a(f.b.a.a.r_2.m, null);
      } catch (Exception e) {
        successResult = new Purchase.a(f.b.a.a.r_2.j, null);
      }
    }
    // Only code 0 passes the purchase list through. Any other code gives null, which
    // PurchasesLambda treats as no purchases.
    this.callback.invoke((successResult.b.a == 0) ? successResult.a : null);
  }
}
