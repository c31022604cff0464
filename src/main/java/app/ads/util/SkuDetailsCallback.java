package app.ads.util;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Callback for SKU details results; it ignores the list it receives.
 */
public final class SkuDetailsCallback extends p.l.c.i_2 implements p.l.b.l_2<List<SkuDetails>, p.g> {

    /**
     * One shared instance, since the callback holds no state.
     */
    public static final SkuDetailsCallback INSTANCE;

    @Override
    public Object c(Object result) {
        List skuDetails = (List) result;
        p.l.c.h.e(skuDetails, "it");
        // Always returns the same value whatever list arrives, so callers get no data back.
        return p.g.a;
    }

    static {
        INSTANCE = new SkuDetailsCallback();
    }

    public SkuDetailsCallback() {
        super(1);
    }
}
