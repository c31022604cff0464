// Stands in for Google CameraView: a plain view, since the camera is a device. start() reports
// the camera opened to the callbacks; stop() has nothing to release. The view's height follows
// the aspect ratio set; the camera offers the two common ratios, 4:3 and 16:9.
package com.google.android.cameraview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CameraView extends View {
  private final List<Callback> callbacks = new ArrayList<>();
  private AspectRatio aspectRatio;

  public CameraView(Context context) {
    super(context);
  }

  public abstract static class Callback {
    public void onCameraOpened(CameraView cameraView) {
    }
  }

  public void addCallback(Callback callback) {
    callbacks.add(callback);
  }

  public void start() {
    for (Callback callback : callbacks) {
      callback.onCameraOpened(this);
    }
  }

  public void stop() {
  }

  public Set<AspectRatio> getSupportedAspectRatios() {
    return new HashSet<>(Arrays.asList(AspectRatio.of(4, 3), AspectRatio.of(16, 9)));
  }

  public void setAspectRatio(AspectRatio ratio) {
    aspectRatio = ratio;
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (aspectRatio != null) {
      int width = getMeasuredWidth();
      setMeasuredDimension(width, width * aspectRatio.y / aspectRatio.x);
    }
  }
}
