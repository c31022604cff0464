// Stands in for Play Billing's BillingResult (R8-renamed); a is the response code, 0 = OK.
package f.b.a.a;

public class g {
  public final int a;

  public g(int responseCode) {
    a = responseCode;
  }
}
