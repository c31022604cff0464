// Stands in for the ads SDK's (older) full-screen interstitial: it never holds an ad; a load is
// under way until it fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
  private String adUnitId;
  private AdListener adListener;
  private boolean loading;

  public InterstitialAd(Context context) {
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public AdListener getAdListener() {
    return adListener;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public boolean isLoaded() {
    return false;
  }

  public boolean isLoading() {
    return loading;
  }

  public void loadAd(AdRequest request) {
    loading = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      loading = false;
      if (adListener != null) {
        adListener.onAdFailedToLoad(new LoadAdError());
      }
    });
  }

  public void show() {
  }
}
