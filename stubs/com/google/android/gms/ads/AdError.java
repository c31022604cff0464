// Stands in for the ads SDK's error report.
package com.google.android.gms.ads;

public class AdError {
  public final int code;
  public final String message;

  public AdError(int code, String message) {
    this.code = code;
    this.message = message;
  }
}
