/*
 * Builds an AdMob banner for one activity, sizes it, and starts ad loading according to the user's
 * stored personalization choice. When that choice is unknown, a consent-info update task runs with
 * a listener, and a runnable is posted 1 second later; both share one boolean flag and one
 * purchase-state object. Otherwise initAds runs directly: requestAd produces an AdRequest, or null
 * for pro or banned users, and passes it to loadBanner and, when enabled, to a shared
 * interstitial. The host calls attachTo to place the view and onVisibilityChanged to pause, resume
 * or destroy it.
 */
package app.ads.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import app.prefs.gone
import app.prefs.isPro
import app.prefs.visible
import com.google.ads.consent.ConsentInformation
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import kotlin.jvm.internal.Ref

class BannerAdManager(val activity: Activity, bannerId: String, private val adsEnabled: Boolean, @JvmField val interstitialEnabled: Boolean, width: Int, height: Int) {

    /**
     * Created for every instance, but it only gets a real ad size when the eligibility check in
     * init passes; otherwise the size is 0 by 0.
     */
    var adView: AdView = AdView(activity).apply { adUnitId = bannerId }

    init {
        // All ad setup depends on three checks: not pro, not banned, and installed from the Play
        // Store. If any of them fails, control goes to the zero-size branch below.
        if (!isPro(activity) && AdsKt.isNotBanned(activity) && InstallSourceUtils.isInstalledFromPlayStore(activity)) {
            // A width and height of 0 both ask for an adaptive anchored banner; any other pair is
            // used as a fixed AdSize.
            if (width == 0 && height == 0) {
                // Adaptive banner sized to the view width, or the screen width before layout
                val display = (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                val outMetrics = DisplayMetrics()
                display.getMetrics(outMetrics)
                val density = outMetrics.density
                var adWidthPixels = adView.width.toFloat()
                if (adWidthPixels == 0f) {
                    adWidthPixels = outMetrics.widthPixels.toFloat()
                }
                // The pixel width is converted to dp. For example, 1080 px at density 2.75 gives
                // 392 dp. The view has no width before layout, so the screen width is normally the
                // one used.
                val adWidth = (adWidthPixels / density).toInt()
                adView.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)

            } else {
                adView.adSize = AdSize(width, height)
            }
            // The stored value is compared without regard to case. "UNKNOWN" starts the consent
            // lookup, "PERSONALIZED" loads personalized ads, and any other value loads
            // non-personalized ads.
            if (AdsKt.isPersonalizedAdsSP(activity).equals("UNKNOWN", ignoreCase = true)) {
                val purchaseStateLambda = PurchaseStateLambda(activity, this)
                val consentInformation = ConsentInformation.getInstance(activity)
                for (testDeviceId in TestDeviceIds.testDeviceIds) {
                    consentInformation.addTestDevice(testDeviceId)
                }
                var publisherId = "pub-0000000000000000"
                val publisherIds = arrayOf(publisherId)
                // One mutable flag, starting false, is handed to both the delayed runnable and the
                // consent listener, so they read and write the same state.
                val didFindGdprStatus = Ref.BooleanRef()
                didFindGdprStatus.element = false
                // Posted on the main looper 1000 ms from now, whether or not the consent update
                // has answered by then.
                Handler(Looper.getMainLooper()).postDelayed(OnceCallbackRunnable(didFindGdprStatus, purchaseStateLambda), 1000)

                val consentUpdateListener = ConsentUpdateListener(activity, didFindGdprStatus, purchaseStateLambda)

                // Only logging depends on this check; the consent request below is sent either
                // way.
                if (consentInformation.isTestDevice()) {
                    Log.i("ConsentInformation", "This request is sent from a test device.")

                } else {
                    var deviceId = consentInformation.getDeviceId()
                    Log.i("ConsentInformation", "Use ConsentInformation.getInstance(context).addTestDevice(\"$deviceId\") to get test ads on this device.")
                }

                val task = ConsentInformation.ConsentInfoUpdateTask("=", consentInformation, listOf(*publisherIds), consentUpdateListener)
                task.execute()
            } else if (AdsKt.isPersonalizedAdsSP(activity).equals("PERSONALIZED", ignoreCase = true)) {
                initAds(activity, true)
            } else {
                initAds(activity, false)
            }
        } else {
            adView.adSize = AdSize(0, 0)
        }

        // Assigning here replaces any listener set by an earlier instance. When the ad-free state
        // becomes true, this instance's banner is destroyed and hidden.
        BillingManager.adFreeListener = {
            if (it) {
                adView.destroy()
                adView.gone()
            }
        }
    }

    /**
     * The banner is resumed and shown only while the root view is visible and the user is still
     * eligible. While hidden it is paused, so it can come back; for a pro or banned user it is
     * destroyed.
     */
    fun onVisibilityChanged(rootViewVisible: Boolean) {
        if (!isPro(activity) && rootViewVisible && AdsKt.isNotBanned(activity)) {
            adView.resume()
            adView.visible()
        } else if (!rootViewVisible && !isPro(activity) && AdsKt.isNotBanned(activity)) {
            adView.pause()
            adView.gone()
        } else {
            adView.destroy()
            adView.gone()
        }
    }

    /**
     * Every call resets the global request configuration with the test device ids. The callback
     * runs synchronously, and it receives null when the user is pro or banned.
     */
    fun requestAd(personalized: Boolean, adRequestCallback: (adRequest: AdRequest?) -> Unit) {
        val requestConfiguration = RequestConfiguration.Builder()
            .setTestDeviceIds(TestDeviceIds.testDeviceIds)
            .build()

        MobileAds.setRequestConfiguration(requestConfiguration)
        var adRequestBuilder = AdRequest.Builder()
        val adRequest = if (!isPro(activity) && AdsKt.isNotBanned(activity)) {
            // Non-personalized requests carry the extras bundle "npa"="1" for the AdMob adapter;
            // personalized requests have no extras.
            if (!personalized) {
                Bundle().apply {
                    putString("npa", "1")
                }.also {
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, it)
                }
            }
            adRequestBuilder.build()

        } else {
            null
        }

        adRequestCallback.invoke(adRequest)

    }


    fun initAds(activity: Activity, personalized: Boolean) {
        // Any exception in this block, including one thrown from loadBanner or the interstitial
        // code inside the callback, sends control to the catch path. That path builds a request
        // and hands it to MobileAds.initialize through InterstitialLoadCallback.
        try {
            MobileAds.getInitializationStatus()
            requestAd(personalized) { adRequest: AdRequest? ->
                loadBanner(this@BannerAdManager, activity, adRequest)
                if (interstitialEnabled) {
                    // An interstitial is only considered once 15 minutes have passed since the
                    // last recorded interstitial click.
                    val clickPassed = AdsKt.hasMinutesPassed(AdsKt.getLastInterstitialClick(activity), 15)
                    if (clickPassed && adRequest != null) {
                        // The interstitial lives in a shared holder, so it is created once across
                        // managers. Later calls only reload it when it is neither loaded nor
                        // loading.
                        if (InterstitialHolder.interstitialAd == null) {
                            InterstitialHolder.interstitialAd = InterstitialAd(activity).apply {
                                adUnitId = "ca-app-pub-0000000000000000/0000000000"
                                adListener = InterstitialClickListener(adRequest, activity)
                                loadAd(adRequest)
                            }
                        } else {
                            if (InterstitialHolder.interstitialAd!!.isLoaded.not()) {
                                if (InterstitialHolder.interstitialAd!!.isLoading.not()) {
                                    InterstitialHolder.interstitialAd!!.loadAd(adRequest)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            requestAd(personalized, fun(adRequest: AdRequest?) {
                MobileAds.initialize(
                    activity,
                    InterstitialLoadCallback(this, adRequest)
                )
            })
        }
    }

    /**
     * Nothing is added for pro or banned users or when ads are disabled. linkedPart must have
     * MarginLayoutParams, or the cast throws.
     */
    fun attachTo(adsLayout: RelativeLayout, linkedPart: View?, marginLeft: Int, marginTop: Int, marginRight: Int, marginBottom: Int) {
        if (!isPro(activity) && AdsKt.isNotBanned(activity) && adsEnabled) {
            adsLayout.addView(adView)
            linkedPart?.apply {
                (layoutParams as ViewGroup.MarginLayoutParams).setMargins(marginLeft, marginTop, marginRight, marginBottom)
            }
        }
    }

    companion object {


        /**
         * A null request, a pro user or disabled ads removes the banner. The GONE check keeps
         * destroy from running again on a view that is already hidden.
         */
        @JvmStatic fun loadBanner(bannerAdManager: BannerAdManager, context: Context, adRequest: AdRequest?) {
            if (!isPro(context) && adRequest != null && bannerAdManager.adsEnabled) {
                bannerAdManager.adView.visible()
                bannerAdManager.adView.adListener = BannerAdListener(bannerAdManager, adRequest, context)
                bannerAdManager.adView.loadAd(adRequest)
            } else {
                if (bannerAdManager.adView.visibility != View.GONE) {
                    bannerAdManager.adView.apply {
                        destroy()
                        gone()
                    }
                }
            }
        }
    }
}
