/*
 * Turns a consent-info update into one personalization string for callback. The shared finished
 * flag lets only the first of success or failure report. Outside the EEA it stores and reports
 * PERSONALIZED. Inside the EEA, or when the location is unknown, it records the EEA flag and
 * reports the status it resolves. When both the new and the stored status are UNKNOWN, it opens
 * the consent form through AdsKt.loadConsent and passes the form's answer on.
 */
package app.ads.util;

import android.content.Context;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentUpdateListener implements ConsentInfoUpdateListener {
  public final Context context;
  public final Ref.BooleanRef finished;
  public final Function1 callback;

  public ConsentUpdateListener(final Context context, final Ref.BooleanRef finished, final Function1 callback) {
    this.context = context;
    this.finished = finished;
    this.callback = callback;
  }

  @Override
  public void onFailedToUpdateConsentInfo(final String errorDescription) {
    if (!finished.element) {
      finished.element = true;
      // A failed update defaults to NON_PERSONALIZED and stores nothing.
      callback.invoke("NON_PERSONALIZED");
    }
  }

  @Override
  public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
    Intrinsics.checkNotNullParameter(consentStatus, "consentStatus");
    if (!finished.element) {
      finished.element = true;
      Context context = this.context;
      Intrinsics.checkNotNullParameter(context, "$this$isEea");
      ConsentInformation instance = ConsentInformation.getInstance(context);
      Intrinsics.checkNotNullExpressionValue(instance, "ConsentInformation.getInstance(this)");
      if (instance.isRequestLocationInEeaOrUnknown()) {
        AdsKt.setEeaSP(context, true);
        // A fresh UNKNOWN does not overwrite the stored value; the stored value decides. For
        // example, stored PERSONALIZED reports PERSONALIZED, and any other stored text reports
        // NON_PERSONALIZED.
        if (StringsKt.equals(consentStatus.name(), "UNKNOWN", true)) {
          if (StringsKt.equals(AdsKt.isPersonalizedAdsSP(context), "UNKNOWN", true)) {
            // Neither the update nor storage has an answer, so the user is asked. StringLambda
            // relays whatever the form reports.
            AdsKt.loadConsent(context, new StringLambda());
            return;
          }
          if (StringsKt.equals(AdsKt.isPersonalizedAdsSP(context), "PERSONALIZED", true)) {
            callback.invoke("PERSONALIZED");
            return;
          } else {
            callback.invoke("NON_PERSONALIZED");
            return;
          }
        }
        // A known status is saved first and then read back for the callback. checkNotNull throws
        // if the stored value comes back null.
        AdsKt.setPersonalizedAdsSP(context, consentStatus.name());
        Function1 listener = callback;
        String personalizedAds = AdsKt.isPersonalizedAdsSP(context);
        Intrinsics.checkNotNull(personalizedAds);
        listener.invoke(personalizedAds);
        return;
      }
      AdsKt.setEeaSP(context, false);
      AdsKt.setPersonalizedAdsSP(context, "PERSONALIZED");
      callback.invoke("PERSONALIZED");
    }
  }

  /**
   * An inner class, so it can reach the enclosing listener's callback field.
   */
  final class StringLambda extends Lambda<Unit> implements Function1<String, Unit> {
    StringLambda() {
      super(1);
    }

    @Override
    public Unit invoke(final String it) {
      Intrinsics.checkNotNullParameter(it, "it");
      callback.invoke(it);
      return Unit.INSTANCE;
    }
  }
}
