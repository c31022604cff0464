// Stands in for the ads SDK's reward; no ad is ever shown, so none is earned.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
