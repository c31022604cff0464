/*
 * Helpers for ads, ad consent, purchase prompts and the ongoing notification of a screen capture
 * service, all kept as static methods. State lives outside the class: default SharedPreferences
 * keys hold the ad click counter, last ad click, ban end time, rewarded time, personalized choice
 * and EEA flag, while InterstitialHolder and RewardedAdHolder hold the ad objects. The rewarded
 * dialog either starts a purchase through BillingManager or loads and shows a rewarded ad, and
 * reports a boolean to a Consumer. Both notification builders create the channel, wire RemoteViews
 * buttons to broadcast PendingIntents and put the service in the foreground under id 23, so the
 * two notifications replace each other.
 */
package app.ads.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.SkuDetails;
import com.google.ads.consent.ConsentForm;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.qualedex.screen.capture.R;

import f.a.a.a.base.Consumer;
import app.prefs.StartForegroundRunnable;
import app.prefs.PrefsKt;
import app.prefs.StartForegroundNotificationRunnable;
import app.prefs.UtilsKt;

import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * The class has no fields; every value it reads or writes persists in default SharedPreferences or
 * in the static ad holders.
 */
public final class AdsKt {
    /**
     * The boundary counts as passed: with minutes 5 and a timestamp exactly 300000 ms old, 300000
     * >= 300000 gives true. A timestamp of 0, which the getters below return for an unset key,
     * always counts as long passed.
     */
    public static final boolean hasMinutesPassed(long timestamp, int minutes) {
        return System.currentTimeMillis() - timestamp >= TimeUnit.MINUTES.toMillis(minutes);
    }

    // The counter restarts after 3 hours; a third click inside that period bans ads for 36 hours.
    public static final long checkAdsCounter(Context context) {
        // LAST_ADS_CLICK is only read here, never written; the current time returned is the value
        // setLastAdsClick would store.
        long currentTime = System.currentTimeMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored click the default 0 makes the gap enormous, so a first ever call takes
        // the expired branch.
        boolean counterExpired = (currentTime - preferences.getLong("LAST_ADS_CLICK", 0)) >= TimeUnit.HOURS.toMillis(3);
        if (counterExpired) {
            // Writing 0 and then reading it back before adding one stores 1; the read sees 0
            // because apply() updates the in-memory preferences at once.
            setAdsClickCounter(context, 0L);
            setAdsClickCounter(context, getAdsClickCounter(context) + 1L);
        } else if (getAdsClickCounter(context) >= 2) {
            // Trace inside the window: a counter of 2 from earlier clicks makes this click set the
            // ban end to now plus 129600000 ms and reset the counter to 0, so isNotBanned returns
            // false until then. Counters of 0 or 1 take the branch below and go up by one.
            long banTime = TimeUnit.HOURS.toMillis(36) + System.currentTimeMillis();
            SharedPreferences banPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            banPreferences.edit().putLong("BAN_TIMESTAMP", banTime).apply();
            setAdsClickCounter(context, 0L);
        } else {
            setAdsClickCounter(context, getAdsClickCounter(context) + 1);
        }
        return currentTime;
    }

    public static final int dpToPx(int dp) {
        Resources system = Resources.getSystem();
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, scaled by the system display metrics rather than
        // a given context's. Example: density 2.625 and 10 dp give 26.25, which the cast truncates
        // to 26.
        return (int) TypedValue.applyDimension(1, dp, system.getDisplayMetrics());
    }

    public static final long getAdsClickCounter(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset counter reads as 0.
        return preferences.getLong("ADS_CLICK_COUNTER", 0);
    }

    public static final long getLastBannerClick(Context context) {
        // Returns 0 when the key was never written, which hasMinutesPassed treats as elapsed and
        // isWithinTwelveHours as outside the window.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("LAST_BANNER_CLICK", 0L);
    }

    public static final long getLastBannerNotifClick(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("LAST_BANNER_NOTIF_CLICK", 0L);
    }

    public static final long getLastInterstitialClick(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("LAST_INTERSTITIAL_CLICK", 0L);
    }

    public static final long getLastRewardedTimeSP(Context context) {
        // REWARDED_TIMESTAMP is written in onUserEarnedReward of showRewardedDialog when a reward
        // is earned.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("REWARDED_TIMESTAMP", 0L);
    }

    public static final boolean isNotBanned(Context context) {
        long currentTime = System.currentTimeMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset key defaults to 0, so no ban applies; a stored ban ends at exactly the stored
        // millisecond because the check is >=.
        return currentTime >= preferences.getLong("BAN_TIMESTAMP", 0L);
    }

    public static final String isPersonalizedAdsSP(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "UNKNOWN" when unset. showRewardedDialog personalizes ads only for the exact
        // value "PERSONALIZED", so "UNKNOWN" and any other value get a non-personalized request.
        return preferences.getString("IS_PERSONALIZED", "UNKNOWN");
    }

    public static final boolean isWithinTwelveHours(long timestamp) {
        // The upper bound is inclusive, and a timestamp in the future gives a negative gap, which
        // also counts as within. An unset value of 0 gives false.
        return System.currentTimeMillis() - timestamp <= TimeUnit.HOURS.toMillis(12);
    }

    /**
     * Builds and loads a consent form offering personalized, non-personalized and ad-free choices.
     * The Ref boxes let the delayed runnable and the form listener, which both receive them, share
     * one finished flag, one result string and the form itself.
     */
    public static final void loadConsent(Context context, Function1<? super String, Unit> callback) {
        try {
            Ref.ObjectRef<ConsentForm> consentForm = new Ref.ObjectRef<>();
            consentForm.element = null;
            URL url = new URL("https://policy.example/privacy");
            Ref.ObjectRef<String> result = new Ref.ObjectRef<>();
            // The result box starts as NON_PERSONALIZED and keeps that value until something
            // replaces it.
            result.element = "NON_PERSONALIZED";
            Ref.BooleanRef alreadyFinished = new Ref.BooleanRef();
            alreadyFinished.element = false;
            // Falls back to the current result if the form has not finished in time
            new Handler(Looper.getMainLooper()).postDelayed(new StatusCallbackRunnable(alreadyFinished, callback, result), 3500L);
            ConsentForm.Builder builder = new ConsentForm.Builder(context, url);
            builder.withListener(new ConsentFormCallback(context, alreadyFinished, consentForm, callback, result));
            builder.withPersonalizedAdsOption();
            builder.withNonPersonalizedAdsOption();
            builder.withAdFreeOption();
            // The form goes into its box before load() is called, so the listener holding that box
            // can reach the form once loading is under way.
            ConsentForm form = builder.build();
            consentForm.element = form;
            form.load();
        } catch (Throwable thrown) {
            // The URL's checked exception is passed on unchecked
            throw rethrow(thrown);
        }
    }

    public static final String makeChannel(Context context, NotificationManager notificationManager) {
        // The channel name is a string resource, while the id is fixed.
        String string = context.getString(R.string.app_name_uri);
        // Android keeps the importance a channel was first created with, so changing the hidden
        // setting later does not lower or raise an existing "Recorder" channel.
        int importance = PrefsKt.isNotificationHidden(context) ? NotificationManager.IMPORTANCE_MIN : NotificationManager.IMPORTANCE_DEFAULT;
        // Creating a channel whose id already exists does not add a second one, so every call
        // returns the same "Recorder" id.
        NotificationChannel channel = new NotificationChannel("Recorder", string, importance);
        channel.enableVibration(false);
        channel.enableLights(false);
        // A null sound with null attributes makes the channel silent, in line with vibration and
        // lights being off.
        channel.setSound(null, null);
        notificationManager.createNotificationChannel(channel);
        return "Recorder";
    }

    /**
     * Asks whether to remove ads; the positive button queries SKU details and starts a purchase
     * with the first one, the negative button only closes the dialog.
     */
    public static final void removeAdsDialog(final Activity $this$removeAdsDialog) {
        final AlertDialog dialogInterface = (new AlertDialog.Builder($this$removeAdsDialog)).create();
        dialogInterface.setTitle((CharSequence) $this$removeAdsDialog.getString(R.string.remove_ads_title));
        dialogInterface.setMessage((CharSequence) $this$removeAdsDialog.getString(R.string.remove_ads_description));
        dialogInterface.setCancelable(false);
        // On a non-cancelable dialog, setCanceledOnTouchOutside(true) turns cancelable back on, so
        // after these two lines both back presses and outside taps close it; reversing the order
        // would block both.
        dialogInterface.setCanceledOnTouchOutside(true);
        // Button -1 is DialogInterface.BUTTON_POSITIVE; the SKU query result is handled in
        // RemoveAdsSkuCallback.
        dialogInterface.setButton(-1, $this$removeAdsDialog.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface clickedDialog, int which) {

                final class RemoveAdsSkuCallback extends Lambda<Unit> implements Function1<List<SkuDetails>, Unit> {
                    public RemoveAdsSkuCallback() {
                        super(1);
                    }

                    @Override
                    public Unit invoke(List<SkuDetails> list) {
                        // Only the first SkuDetails in the list is bought; an empty list shows a
                        // short please-try-again toast and starts nothing.
                        if (!list.isEmpty()) {
                            BillingManager.instance.execute(new PurchaseFlowTask($this$removeAdsDialog, (SkuDetails) list.get(0)));
                        } else {
                            String string = $this$removeAdsDialog.getString(R.string.please_try_again);
                            UtilsKt.showToastDefault($this$removeAdsDialog, string, 0);
                        }
                        return Unit.INSTANCE;
                    }
                }

                BillingManager.instance.querySkuDetails($this$removeAdsDialog, new RemoveAdsSkuCallback());
            }

        });
        // Button -2 is DialogInterface.BUTTON_NEGATIVE.
        dialogInterface.setButton(-2, $this$removeAdsDialog.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface clickedDialog, int which) {
                dialogInterface.dismiss();
            }
        });
        dialogInterface.show();
    }

    public static final void setAdsClickCounter(Context context, long count) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong("ADS_CLICK_COUNTER", count).apply();
    }

    public static final void setEeaSP(Context context, boolean eea) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("IS_EEA", eea).apply();
    }

    public static final NotificationCompat.Builder setFloatNotification(Service service, NotificationManager notificationManager, RemoteViews notificationViews) {
        // Before Oreo the channel id stays empty, since NotificationCompat ignores channels on
        // those versions.
        String channelId = "";
        if (UtilsKt.isOreoOrLater()) {
            channelId = makeChannel(service, notificationManager);
        }

        int icon = R.drawable.ic_recorder_black;
        int priority;
        int visibility;
        // A hidden notification gets an empty icon, minimum priority and secret visibility
        if (PrefsKt.isNotificationHidden(service)) {
            icon = R.drawable.ic_empty;
            visibility = NotificationCompat.VISIBILITY_SECRET;
            priority = NotificationCompat.PRIORITY_MIN;
        } else {
            visibility = NotificationCompat.VISIBILITY_PUBLIC;
            priority = NotificationCompat.PRIORITY_DEFAULT;
        }

        // One intent is reused, so each extra and the flags carry on to the later ones
        Intent intent = new Intent("com.qualedex.screen.capture.ACT_NOTIFICATION");
        // Request codes 1 to 5 keep the five PendingIntents apart, because intents that differ
        // only in extras count as equal, and with one shared code the later calls would get the
        // first PendingIntent back. Each extra equals its request code, for example 3 for the
        // settings button.
        PendingIntent recordIntent = PendingIntent.getBroadcast(service, 1,
                intent.putExtra("com.qualedex.screen.capture.ACT_NOTIFICATION", 1), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent screenshotIntent = PendingIntent.getBroadcast(service, 2,
                intent.putExtra("com.qualedex.screen.capture.ACT_NOTIFICATION", 2), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent settingsIntent = PendingIntent.getBroadcast(service, 3,
                intent.putExtra("com.qualedex.screen.capture.ACT_NOTIFICATION", 3), PendingIntent.FLAG_IMMUTABLE);
        // Since the intent object is shared, the CLEAR_TOP and SINGLE_TOP flags set here stay on
        // the intent used for the exit button.
        PendingIntent homeIntent = PendingIntent.getBroadcast(service, 4,
                intent.putExtra("com.qualedex.screen.capture.ACT_NOTIFICATION", 4).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent exitIntent = PendingIntent.getBroadcast(service, 5,
                intent.putExtra("com.qualedex.screen.capture.ACT_NOTIFICATION", 5), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId);
        builder.setContent(notificationViews);
        builder.setSmallIcon(icon);
        builder.setOngoing(true);
        builder.setPriority(priority);
        builder.setVisibility(visibility);
        notificationViews.setOnClickPendingIntent(R.id.nt_record, recordIntent);
        notificationViews.setOnClickPendingIntent(R.id.nt_screenshot, screenshotIntent);
        notificationViews.setOnClickPendingIntent(R.id.nt_settings, settingsIntent);
        notificationViews.setOnClickPendingIntent(R.id.nt_home, homeIntent);
        notificationViews.setOnClickPendingIntent(R.id.nt_exit, exitIntent);
        Notification note = builder.build();
        // On API 26 exactly, the foreground start goes to a StartForegroundRunnable posted 20 ms
        // later on the main looper; every other version calls startForeground immediately.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            (new Handler(Looper.getMainLooper())).postDelayed(new StartForegroundRunnable(service, note), 20L);
        } else {
            service.startForeground(23, note);
        }

        // Id 23 is the id startForeground uses, and setRecordNotification uses it too, so
        // whichever notification is built last replaces the other instead of stacking.
        notificationManager.notify(23, note);
        return builder;
    }

    public static final void setLastAdsClick(Context context, long time) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong("LAST_ADS_CLICK", time).apply();
    }

    public static final void setPersonalizedAdsSP(Context context, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("IS_PERSONALIZED", value).apply();
    }

    public static final NotificationCompat.Builder setRecordNotification(Service service, NotificationManager notificationManager, RemoteViews notificationViews) {
        String channelId = "";
        if (UtilsKt.isOreoOrLater()) {
            channelId = makeChannel(service, notificationManager);
        }

        int icon = R.drawable.ic_recorder_black;
        int priority;
        int visibility;
        // The same hidden rule as the floating notification: empty icon, minimum priority and
        // secret visibility.
        if (PrefsKt.isNotificationHidden(service)) {
            priority = NotificationCompat.PRIORITY_MIN;
            icon = R.drawable.ic_empty;
            visibility = NotificationCompat.VISIBILITY_SECRET;
        } else {
            visibility = NotificationCompat.VISIBILITY_PUBLIC;
            priority = NotificationCompat.PRIORITY_DEFAULT;
        }

        Intent intent = new Intent("com.qualedex.screen.capture.ACT_NOTIFICATION");
        // Request codes 6 to 8 do not overlap the 1 to 5 used by setFloatNotification, so the two
        // sets of buttons stay distinct PendingIntents; each extra again equals its request code.
        PendingIntent pauseIntent = PendingIntent.getBroadcast(service, 6,
                intent.putExtra("com.qualedex.screen.capture.ACT_NOTIFICATION", 6), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent stopIntent = PendingIntent.getBroadcast(service, 7,
                intent.putExtra("com.qualedex.screen.capture.ACT_NOTIFICATION", 7), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent screenshotIntent = PendingIntent.getBroadcast(service, 8,
                intent.putExtra("com.qualedex.screen.capture.ACT_NOTIFICATION", 8), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId);
        builder.setContent(notificationViews);
        builder.setSmallIcon(icon);
        builder.setOngoing(true);
        builder.setPriority(priority);
        builder.setVisibility(visibility);
        // Together with setOngoing(true), tapping the notification does not dismiss it.
        builder.setAutoCancel(false);
        notificationViews.setOnClickPendingIntent(R.id.nt_pause_recording, pauseIntent);
        notificationViews.setOnClickPendingIntent(R.id.nt_stop_recording, stopIntent);
        notificationViews.setOnClickPendingIntent(R.id.nt_screenshot_recording, screenshotIntent);
        Notification note = builder.build();
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            (new Handler(Looper.getMainLooper())).postDelayed(new StartForegroundNotificationRunnable(service, note), 20L);
        } else {
            service.startForeground(23, note);
        }

        notificationManager.notify(23, note);
        return builder;
    }

    public static final RemoteViews setRemoteViews(Context context, int layoutId) {
        // Built with this app's own package name, so layoutId must come from this app's resources.
        return new RemoteViews(context.getPackageName(), layoutId);
    }

    /**
     * No ad is loaded here; with nothing held or still loading, the call does nothing.
     */
    public static final void showInterstitial(Context context) {
        InterstitialAd interstitialAd = InterstitialHolder.interstitialAd;
        // Shown only when one is held, it has loaded and the user is not pro.
        if (interstitialAd != null && !PrefsKt.isPro(context) && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Reports the outcome to callback: true only from onUserEarnedReward, false on cancel, on an
     * empty SKU list, on a failed ad load or show, or when the ad closes without a reward. For a
     * pro user it only shows a thank-you toast and never invokes callback.
     */
    public static final void showRewardedDialog(final Activity $this$showRewardedDialog, final Consumer<? super Boolean> callback) {
        if (!PrefsKt.isPro($this$showRewardedDialog)) {
            final AlertDialog dialog = (new AlertDialog.Builder($this$showRewardedDialog)).create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface cancelledDialog) {
                    // This runs on cancel (back press or outside tap), not on the dismiss() calls
                    // below, which report separately or not at all.
                    callback.onResult(false);
                }
            });
            dialog.setTitle((CharSequence) $this$showRewardedDialog.getString(R.string.rewarded_title));
            dialog.setMessage((CharSequence) $this$showRewardedDialog.getString(R.string.rewarded_description));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            // Button -1 (positive) starts the purchase path.
            dialog.setButton(-1, $this$showRewardedDialog.getString(R.string.purchase_app), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface clickedDialog, int which) {

                    final class RewardedSkuCallback extends Lambda<Unit> implements Function1<List<SkuDetails>, Unit> {
                        public RewardedSkuCallback() {
                            super(1);
                        }

                        @Override
                        public Unit invoke(List<SkuDetails> list) {
                            if (!list.isEmpty()) {
                                BillingManager.instance.execute(new PurchaseFlowTask($this$showRewardedDialog, (SkuDetails) list.get(0)));
                                // On this path callback is passed to a RewardedPurchaseCallback
                                // stored in BillingManager.purchaseCallback; this method reports
                                // nothing further for it.
                                BillingManager.purchaseCallback = new RewardedPurchaseCallback(callback);
                            } else {
                                String string = $this$showRewardedDialog.getString(R.string.please_try_again);
                                UtilsKt.showToastDefault($this$showRewardedDialog, string, 0);
                                callback.onResult(false);
                            }

                            return Unit.INSTANCE;
                        }
                    }

                    BillingManager.instance.querySkuDetails($this$showRewardedDialog, new RewardedSkuCallback());
                }
            });
            // Button -2 (negative) shows an ad, using a held loaded one or loading a new one.
            dialog.setButton(-2, $this$showRewardedDialog.getString(R.string.watch_ad), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface clickedDialog, int which) {
                    // dismiss() does not run the cancel listener, so leaving the first dialog
                    // reports no result here.
                    dialog.dismiss();
                    // Cleared when the user cancels the loading dialog, so a late ad is not shown
                    final Ref.BooleanRef waitingForAd = new Ref.BooleanRef();
                    waitingForAd.element = true;
                    AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(dialog.getContext());
                    // The loading dialog can close only through its own cancel button or the ad
                    // callbacks, not by back press or outside tap.
                    loadingBuilder.setCancelable(false);
                    View dialogView = View.inflate($this$showRewardedDialog, R.layout.layout_loading_dialog, null);
                    loadingBuilder.setView(dialogView);
                    final AlertDialog loadingDialog = loadingBuilder.create();
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    ((Button) dialogView.findViewById(R.id.bt_cancel_ads)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            loadingDialog.dismiss();
                            // A load may still be in flight after this; onRewardedAdLoaded checks
                            // this flag and then skips showing the ad.
                            waitingForAd.element = false;
                            callback.onResult(false);
                        }
                    });
                    loadingDialog.show();

                    // Set once the reward is earned, so closing the ad reports no reward only when
                    // none came.
                    final Ref.BooleanRef rewardEarned = new Ref.BooleanRef();
                    // Shared by both show paths below, so a held ad and a freshly loaded one
                    // report in the same way.
                    final RewardedAdCallback rewardCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                        }

                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {
                            callback.onResult(false);
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Example: earn a reward and close gives one true; close before the
                            // reward gives one false.
                            if (!rewardEarned.element) {
                                callback.onResult(false);
                            }
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            long timeNow = System.currentTimeMillis();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences($this$showRewardedDialog);
                            // This is the time getLastRewardedTimeSP reads back.
                            preferences.edit().putLong("REWARDED_TIMESTAMP", timeNow).apply();
                            UtilsKt.toast($this$showRewardedDialog, R.string.earned_reward, 1);
                            rewardEarned.element = true;
                            callback.onResult(true);
                        }
                    };

                    final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
                        @Override
                        public void onRewardedAdFailedToLoad(LoadAdError adError) {
                            callback.onResult(false);
                            loadingDialog.dismiss();
                            UtilsKt.toast($this$showRewardedDialog, R.string.no_ad_available, 1);
                        }

                        @Override
                        public void onRewardedAdLoaded() {
                            // The loading dialog closes even when the user has already cancelled,
                            // since dismissing twice does nothing more.
                            loadingDialog.dismiss();
                            if (waitingForAd.element) {
                                RewardedAd loadedAd = RewardedAdHolder.rewardedAd;
                                boolean canShow = loadedAd != null && loadedAd.isLoaded();
                                if (canShow) {
                                    RewardedAd shownAd = RewardedAdHolder.rewardedAd;
                                    shownAd.show($this$showRewardedDialog, rewardCallback);
                                    // The holder is cleared after showing because a RewardedAd
                                    // object is single use, so the next request creates a new one.
                                    RewardedAdHolder.rewardedAd = null;
                                } else {
                                    UtilsKt.showToastDefault($this$showRewardedDialog, "not loaded yet", 0);
                                }
                            }
                        }
                    };

                    RewardedAd currentAd = RewardedAdHolder.rewardedAd;
                    // A held ad that has loaded is shown at once without a new request; a held ad
                    // that is not loaded yet is reused below.
                    boolean adReady = currentAd != null && currentAd.isLoaded();

                    if (adReady) {
                        if (waitingForAd.element) {
                            RewardedAd readyAd = RewardedAdHolder.rewardedAd;
                            boolean canShow = readyAd != null && readyAd.isLoaded();
                            if (canShow) {
                                RewardedAd shownAd = RewardedAdHolder.rewardedAd;
                                shownAd.show($this$showRewardedDialog, rewardCallback);
                                RewardedAdHolder.rewardedAd = null;
                            } else {
                                UtilsKt.showToastDefault($this$showRewardedDialog, "not loaded yet", 0);
                            }
                            // The loading dialog closes only after show() is called or the
                            // not-loaded toast appears.
                            loadingDialog.dismiss();
                        }
                    } else {
                        // Test device ids are applied before every load request made here.
                        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                                .setTestDeviceIds(TestDeviceIds.testDeviceIds).build());
                        if (RewardedAdHolder.rewardedAd == null) {
                            // A new RewardedAd is made only when none is held; a held one that has
                            // not loaded yet gets loadAd called again.
                            RewardedAdHolder.rewardedAd = new RewardedAd($this$showRewardedDialog, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                        }

                        RewardedAd rewardedAd = RewardedAdHolder.rewardedAd;
                        AdRequest.Builder requestBuilder = new AdRequest.Builder();
                        if (!"PERSONALIZED".equals(isPersonalizedAdsSP($this$showRewardedDialog))) {
                            Bundle extras = new Bundle();
                            // The "npa" extra set to "1" asks the Mobile Ads SDK for
                            // non-personalized ads through the AdMob adapter.
                            extras.putString("npa", "1");
                            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }

                        AdRequest request = requestBuilder.build();
                        rewardedAd.loadAd(request, loadCallback);
                    }
                }
            });

            // Button -3 (neutral) closes the dialog and reports false explicitly, since dismiss()
            // skips the cancel listener.
            dialog.setButton(-3, $this$showRewardedDialog.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface clickedDialog, int which) {
                    dialog.dismiss();
                    callback.onResult(false);
                }
            });
            dialog.show();
        } else {
            // Callback is not invoked in this branch.
            UtilsKt.showToast($this$showRewardedDialog, "You already bought the app, thank you for your purchase!", 1);
        }
    }

    /**
     * Generic erasure turns the cast into a no-op, so any Throwable, checked ones included, is
     * thrown unchanged; the RuntimeException return type exists only so callers can write throw
     * rethrow(e), and the method never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
