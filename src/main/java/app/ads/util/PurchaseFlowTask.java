/*
 * Runs the store purchase flow for one product when executed: it passes the activity and product
 * details given at construction to the billing client that BillingManager.getBillingClient returns
 * for BillingManager.INSTANCE.
 */
package app.ads.util;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;

/**
 * Launches the store's purchase flow for one product; its result reaches PurchaseUpdateListener.
 */
public final class PurchaseFlowTask implements Runnable {

    public final Activity activity;
    public final SkuDetails skuDetails;

    public PurchaseFlowTask(Activity activity, SkuDetails skuDetails) {
        this.activity = activity;
        this.skuDetails = skuDetails;
    }

    @Override
    public final void run() {
        f.b.a.a.d client = (f.b.a.a.d) BillingManager.getBillingClient(BillingManager.INSTANCE);
        client.e(this.activity, this.skuDetails);
    }
}
