/*
 * When run, hands two jobs to runWhenBillingReady on the shared BillingManager instance. The first
 * is an in-app purchase query whose results go to a PurchasesLambda bound to the stored activity.
 * The second is a SKU details query that reports to the SkuDetailsCallback singleton, which
 * discards the list.
 */
package app.ads.util;

import android.app.Activity;

/**
 * Queries Google Play for details of in-app purchases.
 */
public final class BillingQueryTask implements Runnable {

    public final Activity activity;

    public BillingQueryTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        BillingManager instance = BillingManager.instance;
        Activity activity = this.activity;

        PurchasesLambda purchasesLambda = new PurchasesLambda(activity);
        instance.runWhenBillingReady(new InAppPurchaseQueryRunnable(
            purchasesLambda));


        Activity activity1 = this.activity;

        SkuDetailsCallback skuDetailsCallback = SkuDetailsCallback.INSTANCE;
        // The false is passed as the flag SkuDetailsQueryRunnable names runImmediately.
        boolean runImmediately = false;
        instance.runWhenBillingReady(new SkuDetailsQueryRunnable(
            skuDetailsCallback,
            runImmediately,
            activity1));
    }
}
