/*
 * Touch handler for the floating icon. It works with the service's remove target and with window
 * positions held in shared Ref objects. On down it resets alpha and scale, marks the gesture as a
 * click and saves the start position and raw touch point. On move, unless locked, it drags the
 * window by the raw delta, shows the remove target and, if the icon lands near it, removes the
 * icon and vibrates. On up it hides the target and, unless locked or removed, snaps to an edge and
 * hands over to handleRelease.
 */
package f.a.a.a.service

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import app.prefs.getFloatingX
import app.prefs.gone
import app.prefs.visible
import com.qualedex.screen.capture.service.FloatService
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max

/**
 * Drags the floating icon. startX and startY hold the window position at touch down, and
 * touchDownX and touchDownY hold the raw touch point.
 */
class TouchDragListener2(
    val service: FloatService,
    val startY: Ref.IntRef,
    val params: WindowManager.LayoutParams,
    val startX: Ref.IntRef,
    val touchDownY: Ref.FloatRef,
    val touchDownX: Ref.FloatRef,
    val screenParams: WindowManager.LayoutParams,
) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {

        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                service.floatingView?.alpha = 1f
                service.floatingView?.scaleX = 1f
                service.floatingView?.scaleY = 1f
                service.isClick = true
                startY.element = params.y
                startX.element = params.x
                touchDownY.element = event.rawY
                touchDownX.element = event.rawX
                // This clears any horizontal offset left on the icon, so the drag starts from the
                // window position alone.
                service.floatingView!!.translationX = 0f
            }
            MotionEvent.ACTION_UP -> {
                service.hideRemoveTarget()
                if (service.isLocked.not() && service.isRemoved.not()) {
                    service.snapToEdge(event.rawX.toInt())
                    service.handleRelease()
                }
            }
            MotionEvent.ACTION_MOVE -> if (service.isLocked.not()) {
                // Moving more than 10 px on either axis ends the click. For example, touching down
                // at (100, 200) and moving to (105, 215) gives max(5, 15) = 15, which is above 10,
                // so the gesture is no longer a click.
                if (max(abs(event.rawX - touchDownX.element), abs(event.rawY - touchDownY.element)) > 10) {
                    service.isClick = false
                }
                // The new position is the start position plus the raw finger delta. For example,
                // startX 40 with the finger moved 25 px right gives params.x = 65.
                params.x = startX.element + (event.rawX - touchDownX.element).toInt()
                params.y = startY.element + (event.rawY - touchDownY.element).toInt()
                // A failed layout update is ignored, so the remove-target logic below still runs
                // on this event.
                try {
                    FloatService.windowManagerOf(service).updateViewLayout(service.floatingView, params)

                } catch (e: Exception) {

                }

                // The show animation runs only while the flag is false. This handler sets the flag
                // but never clears it.
                if (service.isRemoveTargetShown.not()) {
                    service.isRemoveTargetShown = true
                    service.removeTargetView?.animate()?.cancel()
                    service.removeTargetView?.visible()

                    service.removeTargetView?.animate()?.scaleY(1f)
                    service.removeTargetView?.animate()?.scaleX(1f)

                }
                // Dropped within a third of the remove target's width around its position
                if ((screenParams.x - service.removeTargetView!!.width / 3) <= params.x && (screenParams.x + service.removeTargetView!!.width / 3) >= params.x &&
                    (screenParams.y - service.removeTargetView!!.width / 3) <= params.y && (screenParams.y + service.removeTargetView!!.width / 3) >= params.y
                ) {
                    // The tolerance is the target's width divided by 3 and is used for both axes.
                    // With a width of 150 and a target x of 500, any params.x from 450 to 550
                    // matches, and y is checked the same way.
                    service.isRemoved = true
                    service.snapToEdge(service.getFloatingX())
                    service.menuView?.gone()
                    service.floatingView?.gone()
                    service.removeTargetView?.apply {
                        gone()
                    }
                    service.hideRemoveTarget()
                    val vibrator = service.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    val milis = 240L
                    // API 26 and later use a one-shot VibrationEffect of 240 ms at default
                    // amplitude; older versions use the deprecated vibrate(long).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(milis, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        @Suppress("DEPRECATION")
                        vibrator.vibrate(milis)
                    }
                }
            }
        }
        // Returning false leaves the event unconsumed, so other handlers on the view can still
        // receive it.
        return false
    }
}
