package app.ads.util;

import f.a.a.a.base.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Hands the purchase state that follows a purchase started from the rewarded dialog to the
 * dialog's callback.
 */
public final class RewardedPurchaseCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final Consumer<? super Boolean> callback;

    public RewardedPurchaseCallback(final Consumer<? super Boolean> callback) {
        super(1);
        this.callback = callback;
    }

    @Override
    public Unit invoke(final Boolean isPro) {
        this.callback.onResult(isPro);
        return Unit.INSTANCE;
    }
}
