/*
 * Takes a consent result string, decides whether ads are personalized, and starts the manager's
 * ads with that choice. Results other than NON_PERSONALIZED and PERSONALIZED also call
 * AdsKt.removeAdsDialog first.
 */
package app.ads.util;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

public final class PurchaseStateLambda extends Lambda<Unit> implements Function1<String, Unit> {
  public final BannerAdManager listener;
  public final Activity activity;

  public PurchaseStateLambda(final Activity activity, final BannerAdManager listener) {
    super(1);
    this.activity = activity;
    this.listener = listener;
  }

  @Override
  public Unit invoke(final String it) {
    Intrinsics.checkNotNullParameter(it, "it");
    boolean personalized = false;
    // Dispatch goes by hash, then by exact text. Only PERSONALIZED enables personalization, and
    // NON_PERSONALIZED skips the dialog. Text whose hash matches neither label reaches the
    // default.
    switch (it.hashCode()) {
      case 1142406178:
        if (!it.equals("NON_PERSONALIZED")) {
          AdsKt.removeAdsDialog(this.activity);
        }
        break;
      case 2059239376:
        if (it.equals("PERSONALIZED")) {
          personalized = true;
          break;
        }
      default: {
        AdsKt.removeAdsDialog(this.activity);
        break;
      }
    }
    // initAds runs for every input, after any dialog call.
    this.listener.initAds(this.activity, personalized);
    return Unit.INSTANCE;
  }
}
