// Stands in for the ads SDK's rewarded-ad show callback; a() and c() are its R8-renamed
// opened and closed callbacks.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
  public void a() {
  }

  public void c() {
  }

  public void onRewardedAdFailedToShow(AdError error) {
  }

  public abstract void onUserEarnedReward(RewardItem reward);
}
