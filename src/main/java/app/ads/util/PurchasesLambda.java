/*
 * Processes a purchase list. It collects the ids of bought items, requests acknowledgement for
 * those not yet acknowledged, and counts pro as true when any proSkus id is among them. It then
 * updates ad_view visibility when pro status changes, stores the result under IS_PRO, and informs
 * adFreeListener and the one-shot purchaseCallback. A null list counts as no purchases, so pro
 * becomes false.
 */
package app.ads.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.billingclient.api.Purchase;
import com.qualedex.screen.capture.R;

import app.prefs.PrefsKt;

import f.b.a.a.a0;
import f.b.a.a.z;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class PurchasesLambda extends Lambda<Unit> implements Function1<List<? extends Purchase>, Unit> {
  public final Activity activity;

  public PurchasesLambda(final Activity activity) {
    super(1);
    this.activity = activity;
  }

  @Override
  public Unit invoke(final List<? extends Purchase> purchases) {
    ArrayList<String> purchasedSkus = new ArrayList<>();
    // Starts true and is cleared only when the proSkus scan below runs out without a match.
    boolean containsAll = true;
    if (purchases != null) {
      for (Purchase purchase : purchases) {
        // A raw purchase state of 4 maps to state 2; only state 1 counts as bought
        if ((purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1) {
          String sku = purchase.c.optString("productId");
          Intrinsics.checkNotNullExpressionValue(sku, "purchase.sku");
          purchasedSkus.add(sku);
          // A missing acknowledged field defaults to true, so such purchases are not acknowledged
          // here.
          if (!purchase.c.optBoolean("acknowledged", true)) {
            JSONObject json = purchase.c;
            // The token field is preferred, with purchaseToken as the fallback. optString never
            // returns null for a missing key, so a purchase without a token reaches the isEmpty
            // check below rather than the throw.
            String token = json.optString("token", json.optString("purchaseToken"));
            f.b.a.a.c billingClient = BillingManager.getBillingClient(BillingManager.INSTANCE);
            if (token == null) {
              throw new IllegalArgumentException("Purchase token must be set");
            }
            f.b.a.a.a params = new f.b.a.a.a();
            params.a = token;
            f.b.a.a.b onAckListener = BillingManager.purchaseAckListener;
            f.b.a.a.d client = (f.b.a.a.d) billingClient;
            // Each failed precondition reports to the acknowledgement listener and skips to the
            // next purchase, so one bad purchase does not stop the scan.
            if (!client.a()) {
              onAckListener.a(f.b.a.a.r_2.l);
              continue;
            }
            if (TextUtils.isEmpty(params.a)) {
              f.f.b.c.e.e.a.b("BillingClient", "Please provide a valid purchase token.");
              onAckListener.a(f.b.a.a.r_2.i);
              continue;
            }
            if (!client.m) {
              onAckListener.a(f.b.a.a.r_2.b);
              continue;
            }
            // When d returns null, the listener is given client.b() directly.
            if (client.d(new z(client, params, onAckListener), 30000L, new a0(onAckListener)) == null) {
              onAckListener.a(client.b());
            }
          }
        }
      }
    }

    // The loop ends with containsAll true at the first proSkus id found in purchasedSkus. With
    // proSkus holding only screen_capture_purchased, that single id decides pro status.
    Iterator<String> iterator = BillingManager.proSkus.iterator();
    do {
      if (!iterator.hasNext()) {
        containsAll = false;
        break;
      }
    } while (!purchasedSkus.contains(iterator.next()));

    // Visibility changes only when PrefsKt.isPro and the new result disagree. For example, not pro
    // before and containsAll now hides ad_view, and pro before without containsAll shows it again.
    if (!PrefsKt.isPro(this.activity) && containsAll) {
      RelativeLayout adView = (RelativeLayout) this.activity.findViewById(R.id.ad_view);
      Intrinsics.checkNotNullExpressionValue(adView, "activity.ad_view");
      adView.setVisibility(View.GONE);
    } else if (PrefsKt.isPro(this.activity) && !containsAll) {
      RelativeLayout adView = (RelativeLayout) this.activity.findViewById(R.id.ad_view);
      Intrinsics.checkNotNullExpressionValue(adView, "activity.ad_view");
      adView.setVisibility(View.VISIBLE);
    }

    // Written on every call, even when the value is unchanged.
    PrefsKt.getSharedPref(this.activity).edit().putBoolean("IS_PRO", containsAll).apply();
    Function1<? super Boolean, Unit> listener = BillingManager.adFreeListener;
    if (listener != null) {
      listener.invoke(containsAll);
    }
    Function1<? super Boolean, Unit> purchaseCallback = BillingManager.purchaseCallback;
    // Cleared before the call, so a callback that sets a new purchaseCallback is not erased
    // afterwards.
    BillingManager.purchaseCallback = null;
    if (purchaseCallback != null) {
      purchaseCallback.invoke(containsAll);
    }

    return Unit.INSTANCE;
  }
}
