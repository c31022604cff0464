// Stands in for Play Billing's purchases-updated receiver (R8-renamed): b whether it is
// registered, c its manager. A broadcast passes the purchases the client holds to the listener.
package f.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class u extends BroadcastReceiver {
  public boolean b;
  public final v c;
  private final h listener;

  public u(v manager, h listener) {
    c = manager;
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    listener.a(r_2.k, new ArrayList<>(d.heldPurchases));
  }
}
