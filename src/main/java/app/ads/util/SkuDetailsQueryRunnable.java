/*
 * Queries store details for every proSkus id as in-app products. On result code 0 with a non-null
 * list, it replaces skuDetailsCache with the answer and passes the cache to callback. On any other
 * result the callback is never called, and a toast appears when showErrorToast is set.
 */
package app.ads.util;

import android.app.Activity;
import android.text.TextUtils;

import app.prefs.UtilsKt;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class SkuDetailsQueryRunnable implements Runnable {
  public final Function1 callback;
  public final boolean showErrorToast;
  public final Activity activity;

  public SkuDetailsQueryRunnable(final Function1 callback, final boolean showErrorToast, final Activity activity) {
    this.callback = callback;
    this.showErrorToast = showErrorToast;
    this.activity = activity;
  }

  @Override
  public final void run() {
    BillingManager manager = BillingManager.INSTANCE;
    // Copied so the query works on its own list rather than on the shared proSkus.
    ArrayList<String> skuList = new ArrayList<>(BillingManager.proSkus);
    f.b.a.a.c billingClient = BillingManager.getBillingClient(manager);
    f.b.a.a.i_2 listener = new f.b.a.a.i_2() {
      @Override
      public final void a(final f.b.a.a.g billingResult, final List<SkuDetails> skuDetailsList) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        if (billingResult.a == 0 && skuDetailsList != null) {
          BillingManager.skuDetailsCache.clear();
          BillingManager.skuDetailsCache.addAll(skuDetailsList);
          callback.invoke(BillingManager.skuDetailsCache);
        } else {
          // Lets callers suppress the toast; loadSkuDetails always passes true.
          if (showErrorToast) {
            UtilsKt.showToastDefault(activity, "An error occurred. Please try again later.", 0);
          }

        }
      }
    };
    f.b.a.a.d client = (f.b.a.a.d) billingClient;
    // A client that is not ready fails at once instead of connecting. loadSkuDetails queues this
    // runnable through runWhenBillingReady.
    if (!client.a()) {
      listener.a(f.b.a.a.r_2.l, null);
    } else if (TextUtils.isEmpty("inapp")) {
      f.f.b.c.e.e.a.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
      listener.a(f.b.a.a.r_2.f, null);
    } else {
      ArrayList skuParams = new ArrayList();
      for (String sku : skuList) {
        // An empty id throws IllegalArgumentException on the calling thread before any request is
        // made.
        if (TextUtils.isEmpty(sku)) {
          throw new IllegalArgumentException("SKU must be set.");
        }
        skuParams.add(new f.b.a.a.t(sku));
      }
      // When d returns null, the listener receives client.b() with no list, so it takes the
      // failure branch whatever that code is.
      if (client.d(new f.b.a.a.m_2(client, "inapp", skuParams, listener), 30000L, new f.b.a.a.w(listener)) == null) {
        listener.a(client.b(), null);
      }
    }
  }
}
