// Stands in for the Google consent SDK's consent information, by its R8-renamed members:
// e getInstance, b addTestDevice, g isTestDevice, d the device id, j setConsentStatus,
// h loadConsentData. The status is kept in the SDK's own preferences; the update task
// answers with it, there being no consent server.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
  private final Context context;
  private final List<String> testDevices = new ArrayList<>();

  private ConsentInformation(Context context) {
    this.context = context;
  }

  public static ConsentInformation e(Context context) {
    return new ConsentInformation(context.getApplicationContext());
  }

  public void b(String deviceId) {
    testDevices.add(deviceId);
  }

  public boolean g() {
    return testDevices.contains(d());
  }

  public String d() {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public void j(ConsentStatus status, String source) {
    preferences().edit().putString("consent_status", status.name()).apply();
  }

  public ConsentData h() {
    return new ConsentData();
  }

  private SharedPreferences preferences() {
    return context.getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE);
  }

  public static class ConsentInfoUpdateTask {
    private final ConsentInformation information;
    private final ConsentInfoUpdateListener listener;

    public ConsentInfoUpdateTask(String url, ConsentInformation information, List<String> publisherIds, ConsentInfoUpdateListener listener) {
      this.information = information;
      this.listener = listener;
    }

    public void execute() {
      String status = information.preferences().getString("consent_status", ConsentStatus.UNKNOWN.name());
      new Handler(Looper.getMainLooper()).post(() -> listener.b(ConsentStatus.valueOf(status)));
    }
  }
}
