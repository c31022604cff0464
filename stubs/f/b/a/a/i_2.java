// Stands in for Play Billing's SkuDetailsResponseListener (R8-renamed).
package f.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface i_2 {
  void a(g result, List<SkuDetails> skuDetails);
}
