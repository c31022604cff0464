// Stands in for Play Billing's per-SKU request item (R8-renamed).
package f.b.a.a;

public class t {
  public final String a;

  public t(String sku) {
    a = sku;
  }
}
