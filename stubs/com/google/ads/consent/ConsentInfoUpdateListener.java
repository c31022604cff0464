// Stands in for the Google consent SDK's update listener: a(error) failed, b(status) updated,
// by their R8-renamed names.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
  void a(String errorDescription);

  void b(ConsentStatus consentStatus);
}
