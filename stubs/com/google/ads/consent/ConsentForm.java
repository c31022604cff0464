// Stands in for the Google consent SDK's consent form: a plain dialog listing the options offered.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
  private final Builder builder;

  private ConsentForm(Builder builder) {
    this.builder = builder;
  }

  public void load() {
    new Handler(Looper.getMainLooper()).post(builder.listener::onConsentFormLoaded);
  }

  /**
   * Shows the dialog even if load() was never called, where the SDK reports a form error instead.
   */
  public void show() {
    List<String> labels = new ArrayList<>();
    List<ConsentStatus> answers = new ArrayList<>();
    if (builder.personalized) {
      labels.add("Personalized ads");
      answers.add(ConsentStatus.PERSONALIZED);
    }
    if (builder.nonPersonalized) {
      labels.add("Non-personalized ads");
      answers.add(ConsentStatus.NON_PERSONALIZED);
    }
    if (builder.adFree) {
      labels.add("Ad-free version");
      answers.add(null);
    }
    new AlertDialog.Builder(builder.context)
        .setTitle("Ads")
        .setCancelable(false)
        .setItems(labels.toArray(new String[0]), (dialog, which) -> {
          ConsentStatus answer = answers.get(which);
          builder.listener.onConsentFormClosed(answer == null ? ConsentStatus.UNKNOWN : answer, answer == null);
        })
        .show();
    builder.listener.onConsentFormOpened();
  }

  public static class Builder {
    private final Context context;
    private ConsentFormListener listener;
    private boolean personalized;
    private boolean nonPersonalized;
    private boolean adFree;

    /**
     * The privacy URL is ignored in this stub, whereas the SDK's form links to that page.
     */
    public Builder(Context context, URL privacyUrl) {
      this.context = context;
    }

    public Builder withListener(ConsentFormListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder withPersonalizedAdsOption() {
      personalized = true;
      return this;
    }

    public Builder withNonPersonalizedAdsOption() {
      nonPersonalized = true;
      return this;
    }

    public Builder withAdFreeOption() {
      adFree = true;
      return this;
    }

    public ConsentForm build() {
      return new ConsentForm(this);
    }
  }
}
