// Stands in for the ads SDK's banner and interstitial listener.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdFailedToLoad(LoadAdError error) {
  }

  public void onAdLeftApplication() {
  }

  public void onAdLoaded() {
  }
}
