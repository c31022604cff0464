/*
 * Runs once ad SDK initialization completes. It always loads the banner, then, when the manager
 * has interstitials enabled, prepares the shared interstitial. The interstitial in
 * InterstitialHolder is created and stored on first use. Afterwards it is reloaded only when it is
 * neither loaded nor loading, so this path never starts a second concurrent load.
 */
package app.ads.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class InterstitialLoadCallback implements OnInitializationCompleteListener {
  public final BannerAdManager manager;
  public final AdRequest request;

  public InterstitialLoadCallback(final BannerAdManager manager, final AdRequest request) {
    this.manager = manager;
    this.request = request;
  }

  @Override
  public final void onInitializationComplete(final InitializationStatus status) {
    BannerAdManager.loadBanner(this.manager, this.manager.getActivity(), request);
    if (this.manager.interstitialEnabled) {
      Activity activity = this.manager.getActivity();
      AdRequest adRequest = this.request;
      // Only set up an interstitial once 15 minutes have passed
      boolean minutesPassed = AdsKt.hasMinutesPassed(AdsKt.getLastInterstitialClick(activity), 15);
      // A null request skips the interstitial work entirely, even though the banner above was
      // still asked to load with it.
      if (minutesPassed && adRequest != null) {
        InterstitialAd currentAd = InterstitialHolder.interstitialAd;
        if (currentAd == null) {
          InterstitialAd ad = new InterstitialAd(activity);
          ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
          ad.setAdListener(new InterstitialClickListener(adRequest, activity));
          ad.loadAd(adRequest);
          // Stored after the load starts, so the next call finds it and takes the reload branch
          // instead of creating a second ad.
          InterstitialHolder.interstitialAd = ad;
        } else if (!currentAd.isLoaded()) {
          if (!currentAd.isLoading()) {
            currentAd.loadAd(adRequest);
          }
        }
      }
    }
  }
}
