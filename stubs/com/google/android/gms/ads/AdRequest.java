// Stands in for the ads SDK's ad request; its network extras have no network to go to.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
  public static class Builder {
    public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
      return this;
    }

    public AdRequest build() {
      return new AdRequest();
    }
  }
}
