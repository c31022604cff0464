// Stands in for the Google consent SDK's consent data. With no consent server to ask, the
// request location stays unknown, which the SDK counts with the EEA: g() answers true.
package com.google.ads.consent;

public class ConsentData {
  public boolean g() {
    return true;
  }
}
