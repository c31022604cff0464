/*
 * Listens to the consent form and hands callback a consent string. The flag BooleanRef lets only
 * the first of a load or an error claim the report. StatusCallbackRunnable applies the same
 * flag-and-result pattern. Closing the form saves the chosen status and reports ADS_FREE,
 * PERSONALIZED or NON_PERSONALIZED.
 */
package app.ads.util;

import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentFormCallback extends ConsentFormListener {
  public final Context context;
  public final Ref.BooleanRef flag;
  public final Ref.ObjectRef consentForm;
  public final Function1 callback;
  public final Ref.ObjectRef resultHolder;

  public ConsentFormCallback(final Context context, final Ref.BooleanRef flag, final Ref.ObjectRef consentForm, final Function1 callback, final Ref.ObjectRef resultHolder) {
    this.context = context;
    this.flag = flag;
    this.consentForm = consentForm;
    this.callback = callback;
    this.resultHolder = resultHolder;
  }

  @Override
  public void onConsentFormClosed(final ConsentStatus consentStatus, final Boolean userPrefersAdFree) {
    Intrinsics.checkNotNullParameter(consentStatus, "consentStatus");
    ConsentInformation instance = ConsentInformation.getInstance(this.context);
    Intrinsics.checkNotNullExpressionValue(instance, "ConsentInformation.getInstance(this@loadConsent)");
    instance.setConsentStatus(consentStatus);
    // An ad-free preference wins. Otherwise the status name is compared ignoring case, so any
    // status but PERSONALIZED, including UNKNOWN, yields NON_PERSONALIZED.
    this.resultHolder.element = userPrefersAdFree ? "ADS_FREE" : StringsKt.equals(consentStatus.name(), "PERSONALIZED", true) ? "PERSONALIZED" : "NON_PERSONALIZED";
    AdsKt.setPersonalizedAdsSP(this.context, consentStatus.name());
    // This path neither checks nor sets flag, so a close that follows a load, which already
    // claimed the flag, still delivers its result.
    this.callback.invoke((String) this.resultHolder.element);
  }

  @Override
  public void onConsentFormError(final String errorDescription) {
    Intrinsics.checkNotNullParameter(errorDescription, "errorDescription");
    // Reports the value already in resultHolder only if nothing has reported yet, and claims the
    // flag so that later error or load calls stay silent.
    if (!this.flag.element) {
      this.flag.element = true;
      this.callback.invoke((String) this.resultHolder.element);
    }
  }

  @Override
  public void onConsentFormLoaded() {
    // Claiming the flag here stops a later error from reporting. The answer then arrives through
    // onConsentFormClosed.
    if (!this.flag.element) {
      this.flag.element = true;
      try {
        ConsentForm consentForm = (ConsentForm) this.consentForm.element;
        if (consentForm != null) {
          consentForm.show();
        }
      } catch (Exception e) {
        // The flag is already set, so the error path will not report. The current resultHolder
        // value is sent here instead.
        this.callback.invoke((String) this.resultHolder.element);
      }
    }
  }

  @Override
  public void onConsentFormOpened() {
  }
}
