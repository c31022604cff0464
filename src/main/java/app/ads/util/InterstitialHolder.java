/*
 * Static state for the interstitial flow: the current ad and the flag InterstitialClickListener
 * checks and sets.
 */
package app.ads.util;

import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialHolder {

    public static InterstitialAd interstitialAd;
    public static boolean clickHandled;

    public final static InterstitialHolder INSTANCE;

    static {
        INSTANCE = new InterstitialHolder();
    }
}
