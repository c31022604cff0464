// Stands in for the system's record of a broadcast PendingIntent: Android keeps the Intent as it was
// when the PendingIntent was made, Robolectric keeps the caller's object, so one Intent changed and
// reused for the next buttons (as AdsKt's notifications do) would send every button's extra as the last.
package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class ShadowPendingBroadcast extends ShadowPendingIntent {
    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
    }
}
