// Stands in for the Google consent SDK's consent information. The status is kept in the SDK's
// own preferences; the update task answers with it, there being no consent server. With no
// server to ask, the request location stays unknown, which the SDK counts with the EEA.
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

  public static ConsentInformation getInstance(Context context) {
    // This gives a new instance on every call, unlike the SDK's single one, so test devices added
    // to one are lost to the next.
    return new ConsentInformation(context.getApplicationContext());
  }

  public void addTestDevice(String deviceId) {
    testDevices.add(deviceId);
  }

  public boolean isTestDevice() {
    return testDevices.contains(getDeviceId());
  }

  public String getDeviceId() {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public void setConsentStatus(ConsentStatus status) {
    preferences().edit().putString("consent_status", status.name()).apply();
  }

  public boolean isRequestLocationInEeaOrUnknown() {
    return true;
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
      new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.valueOf(status)));
    }
  }
}
