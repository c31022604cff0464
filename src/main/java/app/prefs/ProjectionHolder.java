/*
 * Holds one static, shared Intent that other code can set and read.
 */
package app.prefs;

import android.content.Intent;

public final class ProjectionHolder {
    public static Intent intent;
}
