package app.ads.util;

import com.google.android.gms.ads.rewarded.RewardedAd;

public final class RewardedAdHolder {

    /**
     * Null until a rewarded ad is requested, and again once a loaded ad has been shown.
     */
    public static RewardedAd rewardedAd;
}
