// Stands in for Play Billing's service connection (R8-renamed). There is no store service to
// bind to, so it is never connected.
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
