/*
 * Runs with the result of the screen-capture permission request. If granted, it resets the capture
 * count, makes sure a handler exists and picks the output folder: the cache directory on Q or
 * later, otherwise the screenshot folder, created if missing. It then hides the floating icon,
 * sets a timestamped .jpg path, and builds a MediaProjection from the stored intent's extras. Once
 * the projection exists, it registers the projection callback and starts capture. If permission is
 * denied, a toast is shown.
 */
package f.a.a.a.service

import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Handler
import app.prefs.ProjectionHolder
import app.prefs.getScreenShotFolder
import app.prefs.getTimestampForFileName
import app.prefs.invisible
import app.prefs.isQOrLater
import app.prefs.showToastDefault
import com.qualedex.screen.capture.R
import com.qualedex.screen.capture.service.FloatService
import java.io.File

class ProjectionStartCallback(val service: FloatService?) : Function1<Boolean, Unit> {
    override fun invoke(granted: Boolean) {
        if (granted) {
            val intent = ProjectionHolder.intent!!
            service!!.captureCount = 0
            if (service!!.handler == null) {
                service!!.handler = Handler()
            }
            val folderPath: Any = if (isQOrLater()) {
                service!!.cacheDir
            } else {
                val file = File(service!!.getScreenShotFolder())
                if (!file.exists()) {
                    // mkdir creates only the last path element. On failure a toast is shown and
                    // the method returns before the icon is hidden or a path is set.
                    if (!file.mkdir()) {
                        val string = service!!.getString(R.string.cannot_take_screenshot)
                        service!!.showToastDefault(string)
                        return
                    }
                }
                file.absolutePath

            }

            val iconView = service!!.floatingView
            iconView?.invisible()
            service!!.screenshotPath = "$folderPath/${getTimestampForFileName()}.jpg"
            val mediaProjectionResultData: Intent? = intent.getParcelableExtra("INTENT_DATA")
            // The code is -1 when the extra is missing.
            val mediaProjectionResultCode: Int = intent.getIntExtra("INTENT_RESULT", -1)
            service!!.projectionManager = service!!.getSystemService("media_projection") as MediaProjectionManager

            service!!.mediaProjection = try {
                service!!.projectionManager!!.getMediaProjection(mediaProjectionResultCode, mediaProjectionResultData!!)
            } catch (exception: Exception) {
                // If getMediaProjection fails, for example because the data extra is null, the
                // stored intent is cleared and permission is requested again with code 1 and a new
                // instance of this callback. The retry then runs this method again.
                ProjectionHolder.intent = null
                service!!.requestProjection(1, ProjectionStartCallback(service))
                return
            }
            if (service!!.mediaProjection != null) {
                // Orientation tracking is enabled only when the listener reports that it can
                // detect orientation.
                service!!.orientationListener?.apply {
                    if (canDetectOrientation()) {
                        enable()
                    }
                }

                service!!.mediaProjection?.registerCallback(service!!.ProjectionCallback(), null)
                service!!.startCapture()
            }
        } else {
            val string = service!!.getString(R.string.cannot_take_screenshot)
            service!!.showToastDefault(string)
        }
    }
}
