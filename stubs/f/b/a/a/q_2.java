// Stands in for Play Billing's service connection (R8-renamed). The client stand-in is ready at
// once, so nothing binds through it.
package f.b.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class q_2 implements ServiceConnection {
  public q_2(d client, e listener) {
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }
}
