// Stands in for the maker's ad-mediation consent helper: the GDPR data is logged, nothing is sent.
package lib.ads.mediation.partners.consent;

import android.util.Log;

import org.json.JSONObject;

public class ConsentHelper {
  public static void sendConsentData(JSONObject consentData) {
    Log.i("ConsentHelper", "consent data: " + consentData);
  }
}
