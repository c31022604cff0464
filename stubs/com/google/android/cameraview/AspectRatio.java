// Stands in for Google CameraView's aspect ratio (x:y).
package com.google.android.cameraview;

public class AspectRatio {
  public final int x;
  public final int y;

  private AspectRatio(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public static AspectRatio of(int x, int y) {
    // This makes a new object on every call. The library's of() reuses cached ratios and compares
    // them by value.
    return new AspectRatio(x, y);
  }
}
