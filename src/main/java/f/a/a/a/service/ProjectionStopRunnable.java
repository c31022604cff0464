/*
 * Runnable that stops the FloatService's current MediaProjection when run, and does nothing if the
 * service holds none at that moment.
 */
package f.a.a.a.service;

import android.media.projection.MediaProjection;

import com.qualedex.screen.capture.service.FloatService;

public final class ProjectionStopRunnable implements Runnable {

    public final FloatService service;

    public ProjectionStopRunnable(FloatService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // The field is read once into a local, so the null check and stop() use the same object.
        MediaProjection proj = service.mediaProjection;
        if (proj != null) proj.stop();
    }
}
