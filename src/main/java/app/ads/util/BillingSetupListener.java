/*
 * Adapts a Runnable to a billing setup listener: the runnable runs only when the setup result code
 * is 0. Any other result, and the second callback, do nothing.
 */
package app.ads.util;

import kotlin.jvm.internal.Intrinsics;

public final class BillingSetupListener implements f.b.a.a.e {
  public final Runnable runnable;

  public BillingSetupListener(final Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void a(final f.b.a.a.g billingResult) {
    Intrinsics.checkNotNullParameter(billingResult, "billingResult");
    if (billingResult.a == 0) {
      this.runnable.run();
    }

  }

  @Override
  public void b() {
  }
}
