// Stands in for Play Billing's BillingClient (R8-renamed); a() tells whether it is ready.
package f.b.a.a;

public abstract class c {
  public abstract boolean a();
}
