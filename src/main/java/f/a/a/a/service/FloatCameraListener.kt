/*
 * When the camera opens, this callback gives the overlay camera window a wrap-content height and
 * applies the stored face-cam ratio if it differs from the default string. It pushes the layout to
 * the window manager only when overlays are allowed and the view is attached. It then either shows
 * the view or stops the camera and hides it, depending on the service's face-cam flag.
 */
package f.a.a.a.service

import android.view.WindowManager
import app.prefs.parseAspectRatio
import app.prefs.getFaceCamRatio
import app.prefs.invisible
import app.prefs.visible
import com.google.android.cameraview.CameraView
import com.qualedex.screen.capture.R
import com.qualedex.screen.capture.service.FloatService

class FloatCameraListener(val service: FloatService) : CameraView.Callback() {
    override fun onCameraOpened(cameraView: CameraView?) {
        val layoutParams = if (service.canDrawOverlays() && cameraView is CameraView && cameraView?.isAttachedToWindow!!) {
            val layoutParams: WindowManager.LayoutParams = cameraView.layoutParams as WindowManager.LayoutParams
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams
        } else {
            null
        }

        if (getFaceCamRatio(service) != service.getString(R.string.default_ratio)) {
            cameraView!!.setAspectRatio(parseAspectRatio(getFaceCamRatio(service)))
        }
        if (service.canDrawOverlays() && cameraView is CameraView && cameraView!!.isAttachedToWindow) {
            // It updates service.cameraView with the parameters taken from the callback's view; in
            // the other case those parameters are null.
            FloatService.windowManagerOf(service).updateViewLayout(service.cameraView, layoutParams)
        }
        if (service.isFaceCamEnabled) {
            cameraView?.visible()

        } else {
            cameraView?.stop()
            cameraView?.invisible()
        }
    }
}
