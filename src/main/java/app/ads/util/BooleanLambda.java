/*
 * Forwards a Boolean, unchanged and possibly null, to the onResult of the callback held by the
 * object behind the given ConsentDialogOwner.
 */
package app.ads.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BooleanLambda extends Lambda<Unit> implements Function1<Boolean, Unit> {
  public final ConsentDialogOwner this$0;

  public BooleanLambda(final ConsentDialogOwner consentDialogOwner) {
    super(1);
    this.this$0 = consentDialogOwner;
  }

  @Override
  public Unit invoke(final Boolean isSGDR) {
    this.this$0.this$0.callback.onResult(isSGDR);
    return Unit.INSTANCE;
  }
}
