// Stands in for the ads SDK's rewarded ad: every load fails, as no ad is ever served.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
  public RewardedAd(Context context, String adUnitId) {
  }

  public boolean isLoaded() {
    return false;
  }

  public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
    new Handler(Looper.getMainLooper()).post(() -> callback.onRewardedAdFailedToLoad(new LoadAdError()));
  }

  // Never reached: the app shows only a loaded ad.
  public void show(Activity activity, RewardedAdCallback callback) {
  }
}
