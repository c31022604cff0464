// Stands in for Play Billing's table of billing results (R8-renamed), by the codes of the
// public BillingResponseCode constants.
package f.b.a.a;

public class r_2 {
  public static final g b = new g(-2); // feature not supported
  public static final g c = new g(3); // billing unavailable
  public static final g d = new g(5); // client already connecting
  public static final g f = new g(5); // empty SKU type
  public static final g i = new g(5); // invalid purchase token
  public static final g j = new g(6); // internal error
  public static final g k = new g(0); // OK
  public static final g l = new g(-1); // service disconnected
  public static final g m = new g(-3); // service timeout
}
