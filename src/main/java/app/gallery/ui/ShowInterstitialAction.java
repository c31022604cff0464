/*
 * Starts the screenshot deletion on a background thread through DeleteRecordsAction. Without
 * waiting for it, it shows the shared interstitial ad when one exists, has finished loading and
 * the user is not pro.
 */
package app.gallery.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;

import app.ads.util.InterstitialHolder;
import app.prefs.PrefsKt;
import app.prefs.UtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowInterstitialAction extends Lambda<Unit> implements Function0<Unit> {

    public final ScreenshotAdapter owner;

    public ShowInterstitialAction(ScreenshotAdapter owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public Unit invoke() {
        // Deletion is started first, so it runs whether or not an ad is shown.
        UtilsKt.runInBackground(new DeleteRecordsAction(this));
        AppCompatActivity activity = this.owner.activity;
        // Show the loaded interstitial unless ads are turned off
        InterstitialAd interstitialAd = InterstitialHolder.interstitialAd;
        if (interstitialAd != null && !PrefsKt.isPro(activity) && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        return Unit.INSTANCE;
    }
}
