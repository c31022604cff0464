// Stands in for Play Billing's internal logger (R8-renamed): a logs verbose, b a warning.
package f.f.b.c.e.e;

import android.util.Log;

public class a {
  public static void a(String tag, String message) {
    Log.v(tag, message);
  }

  public static void b(String tag, String message) {
    Log.w(tag, message);
  }
}
