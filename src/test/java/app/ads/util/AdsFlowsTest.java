/*
 * Robolectric tests for the ads and billing flows. They cover store queries that set the pro state
 * and the banner container's visibility, the buy and rewarded dialogs, consent answers, the
 * banner's height, the ad-click ban, and when an interstitial is prepared. Each test runs in a
 * fresh AppCompatActivity whose content is a RelativeLayout with the id R.id.ad_view, with billing
 * started on it and the static interstitial cleared. tearDown passes an empty list to
 * holdPurchases and destroys billing. idle drains the main looper so posted callbacks run before
 * asserting, and playStoreInstall is public so ImageViewerActivityTest can reuse it.
 */
package app.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.qualedex.screen.capture.ui.fragment.ScreenshotFragmentTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.qualedex.screen.capture.R;

import app.prefs.PrefsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsFlowsTest {

    private AppCompatActivity activity;
    private RelativeLayout adView;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        adView = new RelativeLayout(activity);
        // The store query's effect is checked through this layout's visibility, so it carries the
        // id R.id.ad_view.
        adView.setId(R.id.ad_view);
        activity.setContentView(adView);
        BillingManager.initBillingClient(activity);
        // InterstitialHolder.interstitialAd is static and would outlive a test, so it is reset
        // before each one.
        InterstitialHolder.interstitialAd = null;
    }

    @After
    public void tearDown() {
        f.b.a.a.d.holdPurchases(Collections.emptyList());
        BillingManager.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void playStoreInstall(Context context) {
        // Records the Play Store package as both installer and initiator for this app.
        // bannerHasHeightOnlyForAPlayStoreInstall shows that the banner gets a height only after
        // this call.
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), "com.android.vending", "com.android.vending");
    }

    public static void hold(String sku) throws Exception {
        // Builds a Purchase from JSON carrying the given productId and purchaseState 1, and passes
        // it to holdPurchases as the only element of the list.
        f.b.a.a.d.holdPurchases(Collections.singletonList(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":1}")));
    }

    @Test
    public void startUpQueryStoresProStateFromTheStore() throws Exception {
        hold("screen_capture_purchased");
        // The query task runs once billing is ready, and idle lets its callbacks finish before the
        // pro flag and the container's visibility are read.
        BillingManager.runWhenBillingReady(new BillingQueryTask(activity));
        idle();
        assertTrue(PrefsKt.isPro(activity));
        assertEquals(View.GONE, adView.getVisibility());

        // The unpaid store holds no purchase: ads come back.
        f.b.a.a.d.holdPurchases(Collections.emptyList());
        BillingManager.runWhenBillingReady(new BillingQueryTask(activity));
        idle();
        assertFalse(PrefsKt.isPro(activity));
        assertEquals(View.VISIBLE, adView.getVisibility());
    }

    /** Runs the main looper until a toast came, as the stand-in store answers from its own thread. */
    public static String awaitToast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void buyOffersAskAgainWhenTheStoreHasNoProductAndBuyersAreThanked() throws Exception {
        // With nothing held, pressing buy in the remove-ads dialog ends in the please-try-again
        // toast.
        AdsKt.removeAdsDialog(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.please_try_again), awaitToast());

        // Cleared so awaitToast waits for the next toast instead of returning the previous one at
        // once.
        ShadowToast.reset();
        AdsKt.showRewardedDialog(activity, result -> { });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // purchase app
        assertEquals(activity.getString(R.string.please_try_again), awaitToast());

        hold("screen_capture_purchased");
        BillingManager.runWhenBillingReady(new BillingQueryTask(activity));
        idle();
        // The latest dialog is kept to show that, once the purchase is stored, showRewardedDialog
        // opens no new dialog.
        Dialog offer = ShadowDialog.getLatestDialog();
        AdsKt.showRewardedDialog(activity, result -> { });
        assertSame(offer, ShadowDialog.getLatestDialog());
        // Read without waiting: the thanks toast has already been shown when showRewardedDialog
        // returns.
        assertEquals("You already bought the app, thank you for your purchase!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardedDialogReportsNoRewardOnCancelAndOnAFailedAd() {
        List<Object> results = new ArrayList<>();
        // One dialog is left through its neutral button and the other through its negative one,
        // and both must report false.
        AdsKt.showRewardedDialog(activity, results::add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AdsKt.showRewardedDialog(activity, results::add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle lets any result posted to the main looper arrive before the list is compared.
        idle();
        // Exactly one false per dialog. A result reported twice, or a true, fails the comparison.
        assertEquals(List.of(false, false), results);
    }

    /** The ads SDK showing a loaded rewarded ad: opened, the reward if watched to the end, closed. */
    private static RewardedAd loadedAd(AppCompatActivity activity, boolean watchedToTheEnd) {
        // show calls the callbacks synchronously, so the flow under test sees open, optional
        // reward and close in a single call.
        return new RewardedAd(activity, "rewarded") {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show(Activity shownOn, RewardedAdCallback callback) {
                callback.onRewardedAdOpened();
                // The reward item passed is null, so the flow under test has to cope without
                // reading it.
                if (watchedToTheEnd) callback.onUserEarnedReward(null);
                callback.onRewardedAdClosed();
            }
        };
    }

    @Test
    public void rewardedAdReportsTheRewardOnceAndAnAdClosedEarlyAsNone() {
        List<Object> results = new ArrayList<>();
        // A fresh ad is set for each case, so the first ad's reward can't carry over into the
        // second result.
        for (boolean watchedToTheEnd : new boolean[] {true, false}) {
            RewardedAdHolder.rewardedAd = loadedAd(activity, watchedToTheEnd);
            AdsKt.showRewardedDialog(activity, results::add);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // watch ad
            idle();
        }
        // True only for the ad watched to the end, and one entry per ad: reporting again on close
        // would add a third entry.
        assertEquals(List.of(true, false), results);
    }

    @Test
    public void consentAnswersAreStored() {
        playStoreInstall(activity);
        // For a Play Store install, constructing a BannerAdManager and running the looper brings
        // up the consent list.
        new BannerAdManager(activity, "banner", true, true, 0, 0);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // ad-free
        idle();
        // Answering the consent list stores IS_EEA as true, and the ad-free choice leads on to the
        // remove-ads dialog.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("IS_EEA", false));
        assertEquals(activity.getString(R.string.remove_ads_title),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        List<String> answers = new ArrayList<>();
        // loadConsent takes a Kotlin function returning Unit, so the Java lambda has to return
        // Unit.INSTANCE.
        AdsKt.loadConsent(activity, answer -> {
            answers.add(answer);
            return kotlin.Unit.INSTANCE;
        });
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // personalised
        // The choice reaches the callback exactly once and is also saved, since
        // isPersonalizedAdsSP returns it.
        assertEquals(List.of("PERSONALIZED"), answers);
        assertEquals("PERSONALIZED", AdsKt.isPersonalizedAdsSP(activity));
    }

    // As MainActivity attaches the banner under its pager: the pager's bottom margin is the banner's height.
    private int bannerHeight() {
        BannerAdManager manager = new BannerAdManager(activity, "banner", true, true, 0, 0);
        View pager = new View(activity);
        // The pager starts with a zero bottom margin, so a 0 result means attachTo left no room
        // for the banner.
        pager.setLayoutParams(new ViewGroup.MarginLayoutParams(0, 0));
        manager.attachTo(adView, pager, 0, 0, 0, manager.getAdView().getAdSize().getHeightInPixels(activity));
        assertSame(adView, manager.getAdView().getParent());
        return ((ViewGroup.MarginLayoutParams) pager.getLayoutParams()).bottomMargin;
    }

    @Test
    public void bannerHasHeightOnlyForAPlayStoreInstall() {
        // The consent answer is set before both calls, so only the install source differs between
        // them.
        AdsKt.setPersonalizedAdsSP(activity, "PERSONALIZED");
        assertEquals(0, bannerHeight());
        // Emptied so adView holds only the banner from the second call.
        adView.removeAllViews();
        playStoreInstall(activity);
        assertTrue(bannerHeight() > 0);
    }

    @Test
    public void thirdAdClickWithinThreeHoursBansAdsFor36Hours() {
        // Each onAdLeftApplication call counts as one ad click on the banner.
        BannerAdListener listener = new BannerAdListener(new BannerAdManager(activity, "banner", true, true, 0, 0), null, activity);
        listener.onAdLeftApplication();
        listener.onAdLeftApplication();
        // The last click lies more than three hours back: the count starts again.
        AdsKt.setLastAdsClick(activity, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(181));
        listener.onAdLeftApplication();
        listener.onAdLeftApplication();
        // Two clicks, then a last click dated 181 minutes back restarts the count, so clicks three
        // and four make only two and there is no ban.
        assertTrue(AdsKt.isNotBanned(activity));
        AdsKt.setLastAdsClick(activity, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(179));
        long before = System.currentTimeMillis();
        // With the last click dated 179 minutes back, this fifth click is the third within three
        // hours, which bans ads.
        listener.onAdLeftApplication();
        assertFalse(AdsKt.isNotBanned(activity));
        long ban = PreferenceManager.getDefaultSharedPreferences(activity).getLong("BAN_TIMESTAMP", 0L);
        // BAN_TIMESTAMP holds the end of the ban, 36 hours after the click, bracketed by clock
        // readings taken before and after the call.
        assertTrue(ban >= before + TimeUnit.HOURS.toMillis(36) && ban <= System.currentTimeMillis() + TimeUnit.HOURS.toMillis(36));
    }

    @Test
    public void interstitialIsPreparedOnlyFifteenMinutesAfterAnInterstitialClick() {
        playStoreInstall(activity);
        AdsKt.setPersonalizedAdsSP(activity, "PERSONALIZED");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The last interstitial click lies 14 minutes back, less than the 15 minutes required
        // before one is prepared again.
        preferences.edit().putLong("LAST_INTERSTITIAL_CLICK", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(14)).apply();
        new BannerAdManager(activity, "banner", true, true, 0, 0); // initialises the SDK first
        idle();
        // Even with the SDK initialised, no interstitial is prepared while the last click is 14
        // minutes old.
        new BannerAdManager(activity, "banner", true, true, 0, 0);
        assertNull(InterstitialHolder.interstitialAd);
        preferences.edit().putLong("LAST_INTERSTITIAL_CLICK", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(16)).apply();
        // At 16 minutes, the next construction creates an interstitial and starts loading it
        // straight away.
        new BannerAdManager(activity, "banner", true, true, 0, 0);
        assertNotNull(InterstitialHolder.interstitialAd);
        assertTrue(InterstitialHolder.interstitialAd.isLoading());
        idle(); // no ad is served: the load fails
        // After the failed load, a new BannerAdManager starts the interstitial loading again.
        new BannerAdManager(activity, "banner", true, true, 0, 0);
        assertTrue(InterstitialHolder.interstitialAd.isLoading());
    }

    @Test
    public void interstitialLoadsOnceTheAdsSdkIsInitialised() {
        playStoreInstall(activity);
        AdsKt.setPersonalizedAdsSP(activity, "PERSONALIZED");
        // Earlier work is drained first, so runOneTask after the constructor is all it takes for
        // the load to start, without a full idle.
        idle();
        new BannerAdManager(activity, "banner", true, true, 0, 0);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the SDK reports its initialisation
        assertTrue(InterstitialHolder.interstitialAd.isLoading());
    }
}
