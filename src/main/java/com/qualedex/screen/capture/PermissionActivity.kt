/*
 * Obtains screen-capture permission, and runtime permissions where needed, inside a transient
 * activity, then reports the outcome through CallbackHolder.callback and finishes. Work starts on
 * the first window focus after a short delay. ProjectionHolder.intent serves as a cache: a
 * projection is requested only while it is null, and the first grant is saved into it. Runtime
 * permission results reach the waiting caller through pendingCallback, which requestPermissionThen
 * sets and onRequestPermissionsResult fires.
 */
package com.qualedex.screen.capture

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.app.ActivityCompat
import app.capture.ui.AudioPermissionHandler
import app.capture.ui.HeadphoneWarningDismissListener as WarningDismissListener
import app.capture.ui.PermissionDialogCancelListener as WarningCancelListener
import app.capture.ui.PermissionDialogOkListener as WarningButtonListener
import app.capture.ui.ScreenCapturePermissionHandler
import app.prefs.*
import app.prefs.CallbackHolder.callback
import app.prefs.ProjectionHolder.intent as screenCaptureIntent

class PermissionActivity : Activity() {

    /**
     * It is set in onCreate and dereferenced with !! only in the projection requests, which run
     * after the first focus.
     */
    var projectionManager: MediaProjectionManager? = null
    /**
     * Ensures that the flow starts only once, even though focus returns after each system dialog.
     */
    var firstFocus: Boolean = true
    /**
     * requestPermissionThen overwrites this, so only one request on code 16 can be answered.
     */
    var pendingCallback: ((Boolean) -> Unit)? = null
    /**
     * Type 0 is the default, shortens the start delay, and is the only type whose flow can show
     * the headphone warning.
     */
    var activityType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityType = intent.getIntExtra("com.qualedex.screen.capture.ACT_TYPE", 0)
        projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus && firstFocus) {
            firstFocus = false

            val timeDelay = if (activityType == 0) {
                50L
            } else {
                200L
            }

            Handler(Looper.getMainLooper()).postDelayed({
                // The branches are checked in order: Q and later go through
                // requestCapturePermission, Marshmallow to pre-Q first asks for permission type 1,
                // and older versions request a projection only when none is cached.
                when {
                    isMarshmallowOrLater() && isQOrLater() -> {
                        requestCapturePermission(this)
                    }

                    isMarshmallowOrLater() -> {
                        requestPermissionThen(1) {
                            ScreenCapturePermissionHandler(this)(it)
                        }
                    }

                    screenCaptureIntent == null -> startActivityForResult(projectionManager!!.createScreenCaptureIntent(),
                        64
                    )

                    activityType == 0 -> {
                        // The warning appears only when audio is on, headphones are plugged in and
                        // the audio source setting equals "0".
                        if (isAudioOn(this) && isHeadphonePlugged() &&
                            getAudioSource(this) == "0")
                            showWarningDialog(this) {
                                finish()
                                callback?.invoke(true)
                            }
                        else {
                            finish()
                            callback?.invoke(true)
                        }
                    }

                    else -> {
                        finish()
                        callback?.invoke(true)
                    }
                }
            }, timeDelay)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result counts, and an empty array leaves pendingCallback unfired.
        if (requestCode == 16 && grantResults.isNotEmpty()) {
            pendingCallback?.invoke(grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    fun requestPermissionThen(permissionType: Int, callback: (Boolean) -> Unit) {
        // Clearing the old callback first stops an earlier unanswered request from firing for this
        // one. A permission that is already held calls back synchronously with true.
        pendingCallback = null
        if (hasPermission(permissionType))
            callback(true)
        else {
            pendingCallback = callback
            ActivityCompat.requestPermissions(
                this, arrayOf(getPermissionForType(permissionType)),
                16
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 64) {
            // A declined projection reports false and leaves the cached intent untouched.
            if (resultCode == RESULT_CANCELED) {
                finish()
                callback?.invoke(false)
                return
            }

            // If a grant is already cached, the new data and result code are dropped.
            if (screenCaptureIntent == null) {
                screenCaptureIntent = Intent()
                screenCaptureIntent?.putExtra("INTENT_DATA", data)
                screenCaptureIntent?.putExtra("INTENT_RESULT", resultCode)
            }

            Handler(Looper.getMainLooper()).postDelayed({
                if (activityType == 0 && isAudioOn(this) && isHeadphonePlugged() &&
                    getAudioSource(this) == "0")
                    showWarningDialog(this) {
                        callback?.invoke(true)
                        finish()
                    }
                else {
                    callback?.invoke(true)
                    finish()
                }
            }, 200L)
        }
    }

    companion object {
        @JvmStatic
        fun showWarningDialog(activity: PermissionActivity, onClosed: () -> Unit) {
            // The checkbox view and onClosed go to the button, cancel and dismiss listeners. Back
            // can cancel the dialog, but a touch outside cannot.
            val view = View.inflate(activity, com.qualedex.screen.capture.R.layout.checkbox_do_not_show, null)
            val dialog = AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog).create()
            dialog.setTitle("Warning")
            dialog.setMessage("Please remove the earphone if you want to record with sound.")
            dialog.setView(view)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setButton(
                -1, activity.getString(com.qualedex.screen.capture.R.string.i_understand),
                WarningButtonListener(dialog, activity, view, onClosed)
            )
            dialog.setOnCancelListener(WarningCancelListener(activity, view, onClosed))
            dialog.show()
            dialog.setOnDismissListener(WarningDismissListener(activity, view, onClosed))
        }

        @JvmStatic
        fun requestCapturePermission(activity: PermissionActivity) {
            if (isAudioOn(activity)) {
                activity.requestPermissionThen(2, AudioPermissionHandler(activity))
            } else if (screenCaptureIntent == null) {
                activity.startActivityForResult(activity.projectionManager!!.createScreenCaptureIntent(), 64)
            } else {
                activity.finish()
                callback?.invoke(true)
            }
        }
    }
}
