/*
 * Ad listener that records the time the user first leaves the app from an ad. It writes one
 * timestamp to two places: AdsKt.setLastAdsClick and the default SharedPreferences key
 * LAST_INTERSTITIAL_CLICK. The static InterstitialHolder.clickHandled flag keeps later departures
 * from overwriting it.
 */
package app.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public final class InterstitialClickListener extends AdListener {

    public final Context context;

    public InterstitialClickListener(AdRequest initAdRequest, Context context) {
        this.context = context;
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        // clickHandled is static and shared by every listener instance; it is set before the
        // writes and never cleared in this class.
        if (!InterstitialHolder.clickHandled) {
            InterstitialHolder.clickHandled = true;
            Context context = this.context;
            // The value returned here is the one both stores below receive.
            long timestamp = AdsKt.checkAdsCounter(context);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "$this$lastInterstitialClick");
            AdsKt.setLastAdsClick(context, timestamp);
            SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(preferences, "PreferenceManager.getDef\u2026ltSharedPreferences(this)");
            // apply() commits in memory at once and writes to disk in the background.
            preferences.edit().putLong(
                "LAST_INTERSTITIAL_CLICK",
                timestamp).apply();
        }
    }
}
