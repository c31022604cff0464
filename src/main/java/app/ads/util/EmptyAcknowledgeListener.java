/*
 * Shared no-op acknowledgement listener: it only throws on a null result and ignores everything
 * else. BillingManager uses it as the default purchaseAckListener.
 */
package app.ads.util;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyAcknowledgeListener implements f.b.a.a.b {
  public static final EmptyAcknowledgeListener INSTANCE;

  @Override
  public final void a(final f.b.a.a.g it) {
    Intrinsics.checkNotNullParameter(it, "it");
  }

  static {
    EmptyAcknowledgeListener instance = new EmptyAcknowledgeListener();
    INSTANCE = instance;
  }
}
