// Stands in for Play Billing's PurchasesUpdatedListener (R8-renamed).
package f.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h {
  void a(g result, List<Purchase> purchases);
}
