// Stands in for the ads SDK's initialisation listener; its method goes by its R8-renamed name a.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
  void a(f.f.b.c.a.f.b status);
}
