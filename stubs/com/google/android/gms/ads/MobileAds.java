// Stands in for the Google Mobile Ads SDK entry point: initialisation only, no ad is ever served.
// The SDK lives as long as the app's process, so its status belongs to the Application it was
// initialised in.
package com.google.android.gms.ads;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
  private static Context initializedApp;
  private static InitializationStatus status;

  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    initializedApp = context.getApplicationContext();
    status = new InitializationStatus();
    new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
  }

  public static InitializationStatus getInitializationStatus() {
    if (initializedApp == null || initializedApp != ActivityThread.currentApplication()) {
      throw new IllegalStateException("MobileAds.initialize() must be called first.");
    }
    return status;
  }

  /**
   * The configuration is ignored here. The SDK keeps it for later requests.
   */
  public static void setRequestConfiguration(RequestConfiguration configuration) {
  }
}
