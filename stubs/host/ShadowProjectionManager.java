// Stands in for the system's screen-capture service behind MediaProjectionManager: a granted consent
// (RESULT_OK with result data) gives a MediaProjection whose stop() calls its callbacks' onStop.
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives a MediaProjection only for a granted consent; unlike the system's projection service, it
 * keeps just the last callback passed to start, and it answers every other IMediaProjection call
 * with the do-nothing defaults of IMediaProjection.Default.
 */
@Implements(MediaProjectionManager.class)
public class ShadowProjectionManager {
    @RealObject
    private MediaProjectionManager manager;

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        Context context = ReflectionHelpers.getField(manager, "mContext");
        return new MediaProjection(context, new Session());
    }

    private static final class Session extends IMediaProjection.Default {
        private IMediaProjectionCallback callback;

        @Override
        public void start(IMediaProjectionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void stop() throws RemoteException {
            if (callback != null) {
                callback.onStop();
                callback = null;
            }
        }
    }
}
