// Stands in for Play Billing's purchases query task (R8-renamed): it answers with the purchases
// a test handed to the client, and none otherwise.
package f.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class k_2 implements Callable<Purchase.a> {
  public k_2(d client, String skuType) {
  }

  @Override
  public Purchase.a call() {
    return new Purchase.a(r_2.k, new ArrayList<>(d.heldPurchases));
  }
}
