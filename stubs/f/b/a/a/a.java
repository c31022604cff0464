// Stands in for Play Billing's AcknowledgePurchaseParams (R8-renamed); a is the purchase token.
package f.b.a.a;

public class a {
  public String a;
}
