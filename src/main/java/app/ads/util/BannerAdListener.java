/*
 * Reacts to banner ad events. A load that succeeds or fails posts an EmptyHolder event on the
 * default EventBus. A click that leaves the app gets a time from AdsKt.checkAdsCounter, passes it
 * to AdsKt.setLastAdsClick and also saves it in the default shared preferences.
 */
package app.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import kotlin.jvm.internal.Intrinsics;

public final class BannerAdListener extends AdListener {
  public final BannerAdManager owner;
  public final Context context;

  public BannerAdListener(final BannerAdManager manager, final AdRequest adRequest, final Context context) {
    this.owner = manager;
    this.context = context;
  }

  @Override
  public void onAdFailedToLoad(final LoadAdError error) {
    super.onAdFailedToLoad(error);
    org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyHolder());
  }

  @Override
  public void onAdLeftApplication() {
    super.onAdLeftApplication();
    // The owner's interstitialEnabled flag only picks the preference key: LAST_BANNER_CLICK when
    // set, LAST_BANNER_NOTIF_CLICK otherwise. The two branches are otherwise identical.
    if (this.owner.interstitialEnabled) {
      Context clickContext = this.context;
      long clickTime = AdsKt.checkAdsCounter(clickContext);
      AdsKt.setLastAdsClick(clickContext, clickTime);
      SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(clickContext);
      // The Kotlin intrinsic throws a NullPointerException if the preferences lookup gave null, so
      // nothing is written in that case.
      Intrinsics.checkNotNullExpressionValue(preferences, "PreferenceManager.getDef\u2026ltSharedPreferences(this)");
      // apply() commits in memory at once and writes to disk asynchronously, so the value may not
      // be on disk when this callback returns.
      preferences.edit().putLong("LAST_BANNER_CLICK", clickTime).apply();
    } else {
      Context clickContext = this.context;
      long clickTime = AdsKt.checkAdsCounter(clickContext);
      AdsKt.setLastAdsClick(clickContext, clickTime);
      SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(clickContext);
      Intrinsics.checkNotNullExpressionValue(preferences, "PreferenceManager.getDef\u2026ltSharedPreferences(this)");
      preferences.edit().putLong("LAST_BANNER_NOTIF_CLICK", clickTime).apply();
    }
  }

  @Override
  public void onAdLoaded() {
    org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyHolder());
  }
}
