// Stands in for the ads SDK's rewarded-ad show callback.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
  public void onRewardedAdOpened() {
  }

  public void onRewardedAdClosed() {
  }

  public void onRewardedAdFailedToShow(AdError error) {
  }

  public abstract void onUserEarnedReward(RewardItem reward);
}
