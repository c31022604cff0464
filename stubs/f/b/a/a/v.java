// Stands in for Play Billing's broadcast manager (R8-renamed): a_4 the context, b the receiver.
package f.b.a.a;

import android.content.Context;

public class v {
  public final Context a_4;
  public final u b;

  public v(Context context) {
    a_4 = context;
    b = new u(this);
  }
}
