// Stands in for the maker's base library utilities. Nothing here asks to skip ads: the app's own
// checks decide.
package lib.core.app.base.utils;

import android.content.Context;

public class AppUtils {
  public static boolean shouldSkipAds(Context context) {
    return false;
  }
}
