// Stands in for Play Billing's BillingClientStateListener (R8-renamed): a setup finished,
// b service disconnected.
package f.b.a.a;

public interface e {
  void a(g result);

  void b();
}
