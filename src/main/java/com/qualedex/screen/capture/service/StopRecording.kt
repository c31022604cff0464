/*
 * Ends a FloatService recording when it is invoked as a function. It stops and releases internal
 * audio capture, finalizes and releases the MediaRecorder, and then registers the saved file with
 * the media store. Whether saving succeeds or fails, it then restores the float notification,
 * clears the session flags, releases the camera, posts a StopEvent and queues UiRefreshRunnable on
 * the main thread.
 */
package com.qualedex.screen.capture.service

import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.os.Handler
import android.os.Looper
import app.ads.util.AdsKt.setFloatNotification
import app.event.StopEvent
import app.prefs.getMimeType
import app.prefs.isQOrLater
import app.prefs.showToastDefault
import f.a.a.a.service.MediaScanListener
import f.a.a.a.service.UiRefreshRunnable
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualedex.screen.capture.R
import org.greenrobot.eventbus.EventBus

class StopRecording(private val recorder : MediaRecorder, @JvmField val service: FloatService) : () -> Unit {
    override fun invoke(): Unit = service.run {
        try {
            // The AudioRecord is handled only when hasAudio is true and audioSetting is "1". Any
            // other setting leaves it untouched.
            if (hasAudio && audioSetting == "1") {
                try {
                    // The flag is cleared first, so it is false even if the stop or release below
                    // throws.
                    isCapturingInternalAudio = false
                    // The recorder is stopped only while it is recording and released only while
                    // it is initialized. Any exception here, including a null audioRecord, is
                    // swallowed so the MediaRecorder shutdown still runs.
                    if (audioRecord!!.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord!!.stop()
                    }
                    if (audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
                        audioRecord!!.release()
                    }
                } catch (e: Exception) {}
            }

            recorder.apply {
                // MediaRecorder.stop throws if no data was captured. The outer catch then releases
                // the recorder and reports that the recording cannot be saved.
                stop(); reset(); release()
            }
            // Clearing this reference leaves the service without a handle to a released recorder.
            mediaRecorder = null

            // Before Android 10 the saved file is scanned into the media store here
            when {
                // From Android 10 on, publishRecording does this step instead of the scanner.
                isQOrLater() -> publishRecording()
                else -> {
                    applicationContext.run {
                        // The file is scanned with its own MIME type. onRecordingSaved is called
                        // right away rather than waiting for the scan listener.
                        MediaScannerConnection.scanFile(
                            this, arrayOf(outputPath), arrayOf(outputPath.getMimeType()),
                            MediaScanListener(service)
                        ); onRecordingSaved(outputPath, true)
                    }
                }
            }
        } catch (exception: Exception) {
            // On failure the recorder is still released and its reference cleared so it is not
            // reused.
            recorder.release(); mediaRecorder = null; clearNotification()
            showToastDefault(getString(R.string.cannot_save_recording))
            FirebaseCrashlytics.getInstance().recordException(exception)
        }

        // This and the following steps run after both the success path and the failure path.
        setFloatNotification(this, notificationManager, notificationViews)
        isSessionActive = false; isStopping = false; resetState()
        releaseCamera()
        EventBus.getDefault().post(StopEvent())

        // Posting to the main looper runs UiRefreshRunnable on the main thread after invoke
        // returns, whatever thread invoke was called on.
        Handler(Looper.getMainLooper()).run {
            post(UiRefreshRunnable(this@StopRecording))
        }
    }
}
