/*
 * Stateless singleton Kotlin function of one argument, given to SkuDetailsQueryRunnable by
 * BillingQueryTask; a null list throws from the non-null check.
 */
package app.ads.util;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Callback for SKU details results; it ignores the list it receives.
 */
public final class SkuDetailsCallback extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<List<SkuDetails>, kotlin.Unit> {

    public static final SkuDetailsCallback INSTANCE;

    @Override
    public kotlin.Unit invoke(List<SkuDetails> result) {
        List skuDetails = (List) result;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(skuDetails, "it");
        return kotlin.Unit.INSTANCE;
    }

    static {
        INSTANCE = new SkuDetailsCallback();
    }

    public SkuDetailsCallback() {
        // The 1 is the function arity recorded by Kotlin's Lambda base class.
        super(1);
    }
}
