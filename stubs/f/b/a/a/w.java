// Stands in for Play Billing's SKU details query timeout (R8-renamed).
package f.b.a.a;

public class w implements Runnable {
  private final i_2 listener;

  public w(i_2 listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.a(r_2.m, null);
  }
}
