// Stands in for Play Billing's acknowledge-purchase timeout (R8-renamed).
package f.b.a.a;

public class a0 implements Runnable {
  private final b listener;

  public a0(b listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.a(r_2.m);
  }
}
