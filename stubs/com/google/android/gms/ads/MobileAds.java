// Stands in for the Google Mobile Ads SDK entry point: initialisation only, no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
  private static f.f.b.c.a.f.b status;

  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    status = new f.f.b.c.a.f.b();
    new Handler(Looper.getMainLooper()).post(() -> listener.a(status));
  }

  public static f.f.b.c.a.f.b getInitializationStatus() {
    if (status == null) {
      throw new IllegalStateException("MobileAds.initialize() must be called first.");
    }
    return status;
  }

  // The name by which SplashActivity calls getInitializationStatus().
  public static f.f.b.c.a.f.b a() {
    return getInitializationStatus();
  }

  public static void setRequestConfiguration(RequestConfiguration configuration) {
  }
}
