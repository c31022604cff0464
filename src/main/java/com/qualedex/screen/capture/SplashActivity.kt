/*
 * Sends stored ad-consent choices to ad networks when needed, then opens MainActivity. It goes
 * straight to MainActivity when ads are skipped, when isNotBanned returns false, when the stored
 * value is "UNKNOWN", or when MobileAds.getInitializationStatus does not throw. Otherwise it sends
 * the choice to ConsentHelper, AppLovin and Unity, starts AdMob and races its callback against a
 * 2000 ms timer, and the isCallBackDone flag lets only the first of them open the main screen.
 */
package com.qualedex.screen.capture

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.preference.PreferenceManager
import app.ads.util.AdsKt
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.unity3d.ads.metadata.MetaData
import lib.core.app.base.utils.AppUtils
import lib.ads.mediation.partners.consent.ConsentHelper
import ui.compat.activity.BaseActivity
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (AppUtils.shouldSkipAds(this@SplashActivity) || !AdsKt.isNotBanned(this@SplashActivity)) {
            openMainActivity()
        } else if (AdsKt.isPersonalizedAdsSP(this@SplashActivity) != "UNKNOWN") {
            try {
                MobileAds.getInitializationStatus()
                openMainActivity()
            } catch (ignored: Exception) {

                // Only "PERSONALIZED", in any letter case, counts as consent; for example
                // "NON_PERSONALIZED" gives false, and that false reaches all three networks.
                val isGranted =
                    AdsKt.isPersonalizedAdsSP(this@SplashActivity).equals("PERSONALIZED", true)

                // Send GDPR Data
                val gDpr = JSONObject()

                try {
                    gDpr.put("gdpr_consent_available", isGranted)
                    // "gdpr" is "1" only when the IS_EEA preference is true, and "0" when it is
                    // false or was never stored.
                    gDpr.put(
                        "gdpr",
                        if (PreferenceManager.getDefaultSharedPreferences(this@SplashActivity).getBoolean("IS_EEA", false)) "1" else "0"
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                ConsentHelper.sendConsentData(gDpr)

                // AppLovin Consent
                AppLovinPrivacySettings.setHasUserConsent(isGranted, this@SplashActivity)

                // Unity Consent
                val metaData = MetaData(this@SplashActivity)
                metaData.set("gdpr.consent", isGranted)
                metaData.commit()

                //Init AdMob; whichever of the callback and the timeout comes first opens the main screen
                var isCallBackDone = false
                MobileAds.initialize(this@SplashActivity, OnInitializationCompleteListener { _ ->
                    if (!isCallBackDone) {
                        isCallBackDone = !isCallBackDone
                        proceedToMain(this@SplashActivity)
                    }
                })

                // If AdMob has not called back within 2000 ms, the main screen opens here, and a
                // later callback then finds the flag set and does nothing.
                Handler().postDelayed({
                    if (!isCallBackDone) {
                        isCallBackDone = !isCallBackDone
                        proceedToMain(this@SplashActivity)
                    }
                }, 2000)
            }
        } else {
            openMainActivity()
        }
        // By this point startActivity and finish may already have run, before the base class's
        // onCreate.
        super.onCreate(savedInstanceState)
    }

    companion object {
        @JvmStatic
        fun proceedToMain(activity: SplashActivity) {
            activity.openMainActivity()
        }
    }

    fun openMainActivity() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        // Finished, so that Back on the main screen leaves the app instead of coming back here.
        finish()
    }
}

