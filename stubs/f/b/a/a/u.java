// Stands in for Play Billing's purchases-updated receiver (R8-renamed): b whether it is
// registered, c its manager. No store broadcasts purchase updates, so it never receives one.
package f.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class u extends BroadcastReceiver {
  public boolean b;
  public final v c;

  public u(v manager) {
    c = manager;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
