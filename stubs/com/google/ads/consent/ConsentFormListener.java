// Stands in for the Google consent SDK's form listener.
package com.google.ads.consent;

public abstract class ConsentFormListener {
  public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
  }

  public void onConsentFormError(String errorDescription) {
  }

  public void onConsentFormLoaded() {
  }

  public void onConsentFormOpened() {
  }
}
