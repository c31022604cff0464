/*
 * Ignores the purchase list it is handed and starts a fresh in-app purchase query through the
 * BillingManager singleton. The results go to a PurchasesLambda for the stored activity, the same
 * first step BillingQueryTask takes.
 */
package app.ads.util;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Called by the Billing Library when new purchases are detected.
 */
public final class PurchaseUpdateListener implements f.b.a.a.h {

    public final Activity activity;

    public PurchaseUpdateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f.b.a.a.g result, List<Purchase> list) {
        // Only the first argument is null-checked; the list may be null and is never read.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "<anonymous parameter 0>");

        BillingManager instance = BillingManager.instance;
        Activity activity = this.activity;

        PurchasesLambda purchasesLambda = new PurchasesLambda(activity);
        instance.runWhenBillingReady(new InAppPurchaseQueryRunnable(
            purchasesLambda));
    }
}
