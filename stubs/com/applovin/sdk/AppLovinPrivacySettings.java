// Stands in for AppLovin's privacy settings: the consent is logged, nothing is sent.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
  public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    Log.i("AppLovinPrivacySettings", "user consent: " + hasUserConsent);
  }
}
