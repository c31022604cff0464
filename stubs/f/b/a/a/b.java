// Stands in for Play Billing's AcknowledgePurchaseResponseListener (R8-renamed).
package f.b.a.a;

public interface b {
  void a(g result);
}
