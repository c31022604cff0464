/*
 * Started service that records the screen and takes screenshots on commands from notification
 * broadcasts, start intents and the floating bubble menu. record() makes sure a projection consent
 * is stored, asking PermissionActivity for one otherwise, then marks the session active and starts
 * a countdown. startRecording mirrors the screen into a MediaRecorder through a virtual display;
 * internal audio goes to a PCM file on its own thread. stopRecording, cancelRecording and
 * resetState tear this down. From Android 10, publishRecording merges the PCM and publishes the
 * cache file off the main thread, then reports on the main handler.
 */
package com.qualedex.screen.capture.service

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import app.ads.util.AdsKt
import app.prefs.parseAspectRatio
import app.event.FlagEvent
import app.event.PathEvent
import app.event.PauseEvent
import app.event.ResetEvent
import app.event.ResumeEvent
import app.event.ShowEvent
import app.event.StateEvent
import app.event.StopEvent
import app.event.TimeEvent
import app.event.ToggleEvent
import app.prefs.CallbackHolder
import app.prefs.ProjectionHolder
import app.prefs.dpToPx
import app.prefs.formatDuration
import app.prefs.getAudioSource
import app.prefs.getCountDownSeconds
import app.prefs.getFaceCamRatio
import app.prefs.getFaceCamSize
import app.prefs.getFloatingX
import app.prefs.getOrientation
import app.prefs.getResolution
import app.prefs.getSaveFolder
import app.prefs.getSharedPref
import app.prefs.getTimestampForFileName
import app.prefs.gone
import app.prefs.invisible
import app.prefs.isAudioOn
import app.prefs.isFaceCam
import app.prefs.isMarshmallowOrLater
import app.prefs.isQOrLater
import app.prefs.publish
import app.prefs.runInBackground
import app.prefs.showToastDefault
import app.prefs.visible
import com.google.android.cameraview.CameraView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualedex.screen.capture.MainActivity
import com.qualedex.screen.capture.NotificationActivity
import com.qualedex.screen.capture.PermissionActivity
import com.qualedex.screen.capture.R
import f.a.a.a.service.CountdownTimer
import f.a.a.a.service.FloatCameraListener
import f.a.a.a.service.NoopScanListener
import f.a.a.a.service.ProjectionStartCallback
import f.a.a.a.service.ProjectionStopRunnable
import f.a.a.a.service.TimerTickTask
import f.a.a.a.service.TouchDragListener
import f.a.a.a.service.TouchDragListener2
import f.a.a.a.service.UiRefreshRunnable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ProcessingVisibilityTask
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.Timer
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * The recorder service: the control notification, the floating bubble, screen recording and
 * screenshots through MediaProjection, and the face cam overlay.
 */
class FloatService : Service() {

    /**
     * Root of the bubble overlay; being non-null is what stops showFloatingViews from adding the
     * overlays a second time.
     */
    @JvmField var floatingView: View? = null
    @JvmField var floatingLayout: View? = null
    @JvmField var floatingImage: ImageView? = null
    @JvmField var floatingText: TextView? = null
    /**
     * Non-null only once showFloatingViews has run; record() uses this to choose between the
     * configured countdown and none.
     */
    @JvmField var countdownText: TextView? = null
    /**
     * Non-null while the face cam window is attached; showFaceCam checks it so that only one
     * camera window is added, and releaseCamera clears it.
     */
    @JvmField var cameraView: CameraView? = null
    /** The menu's home button. */
    @JvmField var homeButton: ImageView? = null
    /**
     * Every menu button hides this before it acts, and handleRelease toggles it.
     */
    var menuView: View? = null
    var removeTargetView: View? = null
    private var recordButton: ImageView? = null
    private var screenshotButton: ImageView? = null
    /**
     * Assigned in the same showFloatingViews call that sets floatingView, and snapToEdge touches
     * it only after checking floatingView, so it is initialised by the time it is read.
     */
    private lateinit var bubbleParams: WindowManager.LayoutParams

    /**
     * handleRelease opens or closes the menu only while this is set.
     */
    var isClick = false
    val isLocked = false
    /**
     * startCapture shows the bubble again only while this is false; a failed publish resets it to
     * false.
     */
    var isRemoved = false
    var isRemoveTargetShown = false
    var isFaceCamEnabled = false

    /** A recording session runs, from the countdown to the stop. */
    var isSessionActive = false
    /**
     * Set when a stop begins, so a second stopRecording call, such as one from ProjectionCallback
     * during a stop, returns at once.
     */
    var isStopping = false
    /**
     * Together with isSessionActive it blocks record(); publishRecording clears it on the main
     * thread.
     */
    @JvmField var isProcessing = false
    /**
     * Volatile because the internal-audio thread reads it; while it is set that thread drops what
     * it reads, so the PCM skips the paused span just as the paused MediaRecorder does.
     */
    @JvmField @Volatile var paused = false
    /** The internal-audio thread keeps reading while this is set. */
    @Volatile var isCapturingInternalAudio = false
    var hasAudio = false
    /**
     * "1" selects internal audio on Android 10 and later; any other value records the microphone
     * when audio is on.
     */
    var audioSetting = "0"
    @JvmField var elapsedSeconds = 0
    @JvmField var handler: Handler? = null
    /**
     * Also the base name of pcmFile.
     */
    var outputPath = ""
    @JvmField var fileName = ""
    var mediaRecorder: MediaRecorder? = null
    var audioRecord: AudioRecord? = null
    private var audioThread: Thread? = null
    @JvmField var mediaProjection: MediaProjection? = null
    var projectionManager: MediaProjectionManager? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var timer: Timer? = null
    private var countdown: CountdownTimer? = null
    var captureCount = 0
    /**
     * startCapture writes the JPEG here and, from Android 10, publishes it from this file.
     */
    var screenshotPath = ""
    var orientationListener: OrientationEventListener? = null
    lateinit var notificationManager: NotificationManager
    lateinit var notificationViews: RemoteViews

    /**
     * Computed on each access from the current outputPath; callers that need the file after
     * outputPath may change copy it into a local first.
     */
    private val pcmFile get() = File("$outputPath.pcm")

    /**
     * Commands from the notification arrive as an int extra. Codes 2 and 8 both take a screenshot,
     * and 0 (no extra) or any unknown code does nothing.
     */
    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra(ACT_NOTIFICATION, 0)) {
                1 -> record()
                2, 8 -> takeScreenshot()
                3 -> openMain(2)
                4 -> openMain(0)
                5 -> exit()
                6 -> togglePause()
                7 -> stopRecording()
            }
        }
    }

    /**
     * Only started, never bound.
     */
    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        // Main-thread handler; background work and the projection and image callbacks post to it,
        // so UI and state updates run on the main thread.
        handler = Handler(Looper.getMainLooper())
        projectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The float layout is kept in notificationViews so cancelRecording can put the same
        // notification back after a recording notification replaced it.
        notificationViews = AdsKt.setRemoteViews(this, R.layout.notification_float)
        AdsKt.setFloatNotification(this, notificationManager, notificationViews)
        val filter = IntentFilter(ACT_NOTIFICATION)
        // From Android 13 the receiver is registered as not exported, so only broadcasts from this
        // app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(notificationReceiver, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(notificationReceiver, filter)
        // Needed for the @Subscribe handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or one with no action falls into the else branch and shows the bubble.
        when (intent?.action) {
            "com.qualedex.screen.capture.ACT_GET_INFO" -> {
                // Re-sends busy state, pause state and elapsed time so a screen that has just
                // opened can catch up.
                postState()
                EventBus.getDefault().post(ToggleEvent(paused))
                EventBus.getDefault().post(TimeEvent(elapsedSeconds))
            }
            "com.qualedex.screen.capture.ACT_RECORD" -> record()
            "com.qualedex.screen.capture.ACT_STOP" -> stopRecording()
            "com.qualedex.screen.capture.ACT_PAUSE" -> togglePause()
            "com.qualedex.screen.capture.ACT_CANCEL" -> cancelRecording()
            else -> showFloatingViews()
        }
        // The system does not recreate the service after killing it, so it never receives a
        // restart with a null intent.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // The countdown and the timer are cancelled first, so they don't act on views that are
        // about to be removed.
        countdown?.cancel()
        timer?.cancel()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(notificationReceiver)
        releaseCamera()
        // The menu lives inside floatingView, and the camera window goes through releaseCamera, so
        // these three are the remaining overlay windows.
        listOf(floatingView, removeTargetView, countdownText).forEach { it?.let(windowManagerOf(this)::removeView) }
        super.onDestroy()
    }

    /**
     * Below Android 6 the overlay permission is granted at install, so no check is needed.
     */
    fun canDrawOverlays() = !isMarshmallowOrLater() || Settings.canDrawOverlays(this)

    /**
     * TYPE_PHONE is not allowed for app overlays from Android 8, hence TYPE_APPLICATION_OVERLAY
     * there. FLAG_NOT_FOCUSABLE is always added so key input keeps going to the app behind, and
     * TOP|START makes x and y offsets from the top-left corner.
     */
    private fun overlayParams(width: Int, height: Int, flags: Int) = WindowManager.LayoutParams(
        width, height,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE,
        flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
    ).apply { gravity = Gravity.TOP or Gravity.START }

    /**
     * Real metrics include the system bars, so the sizes are the full physical display.
     */
    private fun screen() = DisplayMetrics().also { windowManagerOf(this).defaultDisplay.getRealMetrics(it) }

    /** Adds the bubble with its menu, the remove target and the countdown text, once. */
    private fun showFloatingViews() {
        // Returns when the overlays already exist, overlays aren't permitted, or APPEAR_ON_TOP
        // (default true) is off.
        if (floatingView != null || !canDrawOverlays() || !getSharedPref(this).getBoolean("APPEAR_ON_TOP", true)) return
        val screen = screen()
        val view = View.inflate(this, R.layout.float_bubble, null)
        floatingView = view
        floatingLayout = view.findViewById(R.id.fl_bubble)
        floatingImage = view.findViewById(R.id.iv_bubble)
        floatingText = view.findViewById(R.id.tv_bubble_time)
        menuView = view.findViewById(R.id.ll_bubble_menu)
        recordButton = view.findViewById<ImageView>(R.id.iv_menu_record).apply {
            // isSessionActive is already true during the countdown, so a tap then calls
            // stopRecording, which finds no recorder and cancels through resetState.
            setOnClickListener { menuView?.gone(); if (isSessionActive) stopRecording() else record() }
        }
        screenshotButton = view.findViewById<ImageView>(R.id.iv_menu_screenshot).apply {
            setOnClickListener { menuView?.gone(); takeScreenshot() }
        }
        homeButton = view.findViewById<ImageView>(R.id.iv_menu_home).apply {
            setOnClickListener { menuView?.gone(); openMain(0) }
        }
        // The remove target is 64 dp square, centred horizontally, with its top two target heights
        // above the bottom; with a 192 px target on a 1080 x 2340 screen, x = 444 and y = 1956.
        val targetSize = dpToPx(64)
        val targetParams = overlayParams(targetSize, targetSize, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE).apply {
            x = (screen.widthPixels - targetSize) / 2
            y = screen.heightPixels - targetSize * 2
        }
        // The bubble starts at the stored edge position from snapToEdge, a quarter of the way down
        // the screen.
        bubbleParams = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0).apply {
            x = getFloatingX()
            y = screen.heightPixels / 4
        }
        // The drag listener gets the same bubbleParams and targetParams objects that the windows
        // are added with.
        floatingLayout!!.setOnTouchListener(TouchDragListener2(this, Ref.IntRef(), bubbleParams, Ref.IntRef(), Ref.FloatRef(), Ref.FloatRef(), targetParams))
        removeTargetView = View.inflate(this, R.layout.float_remove_target, null)
        countdownText = View.inflate(this, R.layout.float_countdown, null) as TextView
        val wm = windowManagerOf(this)
        wm.addView(removeTargetView, targetParams)
        wm.addView(countdownText, overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE).apply { gravity = Gravity.CENTER })
        // Added last, so the bubble is above the remove target and the countdown text.
        wm.addView(view, bubbleParams)
    }

    fun hideRemoveTarget() {
        isRemoveTargetShown = false
        // The scale is reset to 0 as well as the view being hidden.
        removeTargetView?.apply { scaleX = 0f; scaleY = 0f; gone() }
    }

    /** Moves the bubble to the screen edge nearest to x and keeps that position. */
    fun snapToEdge(x: Int) {
        val view = floatingView ?: return
        val width = screen().widthPixels
        // On a 1080 px wide screen, x = 300 snaps to 0, and x = 700 snaps to 1080 minus the bubble
        // width, so the bubble touches the right edge.
        bubbleParams.x = if (x < width / 2) 0 else width - view.width
        // updateViewLayout fails for a view that is not attached to a window, hence the check.
        if (view.isAttachedToWindow) windowManagerOf(this).updateViewLayout(view, bubbleParams)
        // Read back through getFloatingX the next time showFloatingViews places the bubble.
        getSharedPref(this).edit().putInt("FLOATING_X", bubbleParams.x).apply()
    }

    /** A tap on the bubble opens or closes its menu. */
    fun handleRelease() {
        if (isClick) menuView?.apply { if (visibility == View.VISIBLE) gone() else visible() }
    }

    // Without SINGLE_TOP an open MainActivity is recreated, and so reads the tab in onCreate.
    private fun openMain(tab: Int) {
        // Notification code 3 opens tab 2, while the home button and code 4 open tab 0.
        startActivity(Intent(this, MainActivity::class.java).putExtra("com.qualedex.screen.capture.ACT_FRAGMENT", tab)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    /**
     * Removes the notification and ends the service; onDestroy then removes the overlays.
     */
    private fun exit() {
        stopForeground(true)
        stopSelf()
        EventBus.getDefault().post(ResumeEvent())
    }

    /** Keeps the callback where PermissionActivity reports to, then asks for the capture consent. */
    fun requestProjection(type: Int, callback: (Boolean) -> Unit) {
        // There is a single slot, so a newer request replaces a callback that has not been
        // answered yet.
        CallbackHolder.callback = callback
        startActivity(Intent(this, PermissionActivity::class.java).putExtra("com.qualedex.screen.capture.ACT_TYPE", type)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * The first flag means busy (recording, counting down or processing) and the second means
     * processing only.
     */
    private fun postState() = EventBus.getDefault().post(StateEvent(isSessionActive || isProcessing, isProcessing))

    private fun record() {
        // Ignored while busy. Without stored consent it asks for consent of type 0, and a grant
        // retries record(), while a denial leaves everything unchanged.
        if (isSessionActive || isProcessing) return
        if (ProjectionHolder.intent == null) {
            requestProjection(0) { if (it) record() }
            return
        }
        isSessionActive = true
        // The countdown preference is a string of seconds; "3" gives a 3000 ms countdown ticking
        // every 1000 ms, and 0 when the countdown text overlay doesn't exist.
        val seconds = if (countdownText != null) getCountDownSeconds(this).toLong() else 0L
        if (seconds > 0) countdownText?.visible()
        countdown = CountdownTimer(this, seconds * 1000, 1000).apply { start() }
    }

    fun startRecording() {
        val consent = ProjectionHolder.intent
        // Any failure, including a missing consent or missing extras hit by !!, becomes null.
        val projection = try {
            projectionManager!!.getMediaProjection(consent!!.getIntExtra("INTENT_RESULT", -1), consent.getParcelableExtra<Intent>("INTENT_DATA")!!)
        } catch (exception: Exception) {
            null
        }
        // record() returns while isSessionActive is set, so it is cleared first; record() then
        // finds no consent and asks for it again.
        if (projection == null) {
            // The stored consent no longer gives a projection (it is single-use on Android 14), so
            // it is asked for again.
            ProjectionHolder.intent = null
            isSessionActive = false
            record()
            return
        }
        mediaProjection = projection
        // The callback is registered before createVirtualDisplay, which Android 14 requires, and
        // it stops the recording when the system ends the projection.
        projection.registerCallback(ProjectionCallback(), handler)
        hasAudio = isAudioOn(this)
        audioSetting = getAudioSource(this)
        // Playback capture needs Android 10; otherwise, with audio on, the recorder takes the
        // microphone.
        val internalAudio = hasAudio && audioSetting == "1" && isQOrLater()
        val screen = screen()
        val shortSide = getResolution(this).toInt()
        // The preferred resolution is the short side, and the long side follows the screen's
        // aspect ratio and is rounded down to an even number: "480" on a 1080 x 1920 screen gives
        // 480 * 1920 / 1080 = 853, then 852.
        val longSide = shortSide * maxOf(screen.widthPixels, screen.heightPixels) / minOf(screen.widthPixels, screen.heightPixels) / 2 * 2
        // "1" forces portrait, "2" forces landscape, and anything else follows the current screen
        // shape.
        val landscape = when (getOrientation(this)) {
            "1" -> false
            "2" -> true
            else -> screen.widthPixels > screen.heightPixels
        }
        val width = if (landscape) longSide else shortSide
        val height = if (landscape) shortSide else longSide
        fileName = "${getTimestampForFileName()}.mp4"
        // From Android 10 the file goes to the cache, and publishRecording moves it into
        // MediaStore; below that it goes straight to the save folder, which is created here.
        val folder = if (isQOrLater()) cacheDir.path else getSaveFolder(this).also { File(it).mkdirs() }
        outputPath = "$folder/$fileName"
        val recorder = MediaRecorder()
        mediaRecorder = recorder
        recorder.apply {
            // MediaRecorder needs its sources before setOutputFormat and its encoders after it,
            // with prepare last; the microphone is skipped when internal audio is captured.
            if (hasAudio && !internalAudio) setAudioSource(MediaRecorder.AudioSource.MIC)
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(outputPath)
            setVideoSize(width, height)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            if (hasAudio && !internalAudio) setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // Both preferences are stored as strings and default to 4 Mbit/s and 30 fps.
            setVideoEncodingBitRate(getSharedPref(this@FloatService).getString("BIT_RATE", "4000000")!!.toInt())
            setVideoFrameRate(getSharedPref(this@FloatService).getString("FRAME_RATE", "30")!!.toInt())
            prepare()
        }
        // The recorder's input surface exists only after prepare(); the virtual display has the
        // same size as the video and mirrors the screen into that surface.
        virtualDisplay = projection.createVirtualDisplay("FloatService", width, height, screen.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.surface, null, null)
        recorder.start()
        // Started after the recorder, so the PCM begins no earlier than the video.
        if (internalAudio) startInternalAudio(projection)

        AdsKt.setRecordNotification(this, notificationManager, AdsKt.setRemoteViews(this, R.layout.notification_record))
        floatingImage?.invisible()
        floatingText?.apply { text = formatDuration(0); visible() }
        recordButton?.setImageResource(R.drawable.ic_stop_white)
        homeButton?.gone()
        if (getSharedPref(this).getBoolean("HIDE_FLOAT_RECORDING", false)) {
            floatingLayout?.gone()
            menuView?.gone()
        }
        elapsedSeconds = 0
        // Ticks once a second, starting one second after the recording begins.
        timer = Timer().apply { scheduleAtFixedRate(TimerTickTask(this@FloatService), 1000, 1000) }
        postState()
        // Runs after the recorder exists, which is the same condition onFaceCamSwitched checks.
        showFaceCam()
    }

    /** Reads the played-back audio as PCM into a file beside the video until the stop. */
    private fun startInternalAudio(projection: MediaProjection) {
        // Only playback with the media, game or unknown usage is captured.
        val capture = AudioPlaybackCaptureConfiguration.Builder(projection)
            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
            .addMatchingUsage(AudioAttributes.USAGE_GAME)
            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
            .build()
        // 16-bit stereo gives 4 bytes per frame at SAMPLE_RATE, the figures addInternalAudio uses
        // to compute timestamps.
        val format = AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(SAMPLE_RATE)
            .setChannelMask(AudioFormat.CHANNEL_IN_STEREO).build()
        val record = AudioRecord.Builder().setAudioFormat(format).setAudioPlaybackCaptureConfig(capture).build()
        audioRecord = record
        // Set before the thread starts so that its loop doesn't exit at once; resetState clears it
        // to end the loop.
        isCapturingInternalAudio = true
        record.startRecording()
        val pcm = pcmFile
        audioThread = thread {
            FileOutputStream(pcm).use { out ->
                val buffer = ByteArray(8192)
                while (isCapturingInternalAudio) {
                    val read = record.read(buffer, 0, buffer.size)
                    // Negative results from read are errors and are not written.
                    if (read > 0 && !paused) out.write(buffer, 0, read)
                }
            }
        }
    }

    private fun togglePause() {
        val recorder = mediaRecorder ?: return
        // MediaRecorder pause and resume need Android 7; below that the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        if (paused) recorder.resume() else recorder.pause()
        // Flipped only after pause or resume returns, so an exception leaves the flag unchanged.
        paused = !paused
        EventBus.getDefault().post(ToggleEvent(paused))
    }

    fun stopRecording() {
        // Does nothing when no session is running or a stop is already in progress.
        if (!isSessionActive || isStopping) return
        val recorder = mediaRecorder
        // During the countdown no recorder exists yet, so stopping only cancels the countdown and
        // resets the state.
        if (recorder == null) {
            isSessionActive = false
            resetState()
            return
        }
        isStopping = true
        StopRecording(recorder, this)()
    }

    /** Stops without saving: the output is deleted and no popup opens. */
    private fun cancelRecording() {
        // With no recorder yet (during the countdown) this is an ordinary stop, which only resets.
        val recorder = mediaRecorder ?: return stopRecording()
        try {
            // MediaRecorder.stop throws when no valid data has been recorded yet; this is ignored
            // because the file is deleted anyway.
            recorder.stop()
        } catch (exception: RuntimeException) {
        }
        recorder.release()
        mediaRecorder = null
        File(outputPath).delete()
        pcmFile.delete()
        isSessionActive = false
        AdsKt.setFloatNotification(this, notificationManager, notificationViews)
        resetState()
        releaseCamera()
        handler!!.post(UiRefreshRunnable(StopRecording(recorder, this)))
    }

    /**
     * Leaves mediaRecorder alone. The flag that ends the audio loop is cleared before the
     * AudioRecord is released, and the virtual display is released before the projection is
     * stopped.
     */
    fun resetState() {
        countdown?.cancel()
        countdownText?.invisible()
        timer?.cancel()
        timer = null
        paused = false
        isCapturingInternalAudio = false
        audioRecord?.release()
        audioRecord = null
        audioThread = null
        virtualDisplay?.release()
        virtualDisplay = null
        mediaProjection?.stop()
        mediaProjection = null
        postState()
        EventBus.getDefault().post(ToggleEvent(false))
    }

    fun clearNotification() = notificationManager.cancel(23)

    /**
     * isVideo is false for screenshots.
     */
    fun onRecordingSaved(path: String, isVideo: Boolean) {
        startActivity(Intent(this, NotificationActivity::class.java).putExtra("path", path).putExtra("is_video", isVideo)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Android 10 and later: the processing phase, which publishes the recording from the cache
     * into MediaStore (adding the internal audio first), then opens the "saved" popup and reports
     * the final path.
     */
    fun publishRecording() {
        ProcessingVisibilityTask(0, this).run()
        postState()
        // Copied before the background work starts, because resetState nulls audioThread and a
        // later recording changes outputPath.
        val video = File(outputPath)
        val pcm = pcmFile
        val audio = audioThread
        runInBackground {
            val path = try {
                // Waits for the audio thread to finish writing, so the PCM is complete before it
                // is encoded.
                audio?.join()
                // The PCM exists only when internal audio was captured.
                if (pcm.exists()) addInternalAudio(video, pcm)
                publish(video, true)
            } catch (exception: Exception) {
                FirebaseCrashlytics.getInstance().recordException(exception)
                null
            }
            // The result is handled on the main thread because it changes views and state.
            handler!!.post {
                isProcessing = false
                if (path != null) {
                    ProcessingVisibilityTask(1, this).run()
                    onRecordingSaved(path, true)
                    EventBus.getDefault().post(PathEvent(path))
                } else {
                    showToastDefault(getString(R.string.cannot_save_recording))
                    // On failure the bubble and its buttons are shown again.
                    listOf(floatingView, recordButton, screenshotButton, homeButton).forEach { it?.visible() }
                    isRemoved = false
                }
                postState()
                EventBus.getDefault().post(StopEvent())
            }
        }
    }

    /** Encodes the PCM as AAC and writes it with the video track into the video file. */
    private fun addInternalAudio(video: File, pcm: File) {
        // The merge is written to a .tmp file beside the video and then renamed over it.
        val merged = File("${video.path}.tmp")
        val muxer = MediaMuxer(merged.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        // With internal audio the recorder had no audio source, so track 0 is the video.
        val extractor = MediaExtractor().apply { setDataSource(video.path); selectTrack(0) }
        // Every track has to be added before the muxer starts; the audio track is added once the
        // encoder reports its format.
        val videoTrack = muxer.addTrack(extractor.getTrackFormat(0))
        val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        encoder.configure(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 2).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, 128000)
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        }, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        encoder.start()
        val info = MediaCodec.BufferInfo()
        var audioTrack = -1
        var bytesRead = 0L
        var inputDone = false
        pcm.inputStream().use { input ->
            val chunk = ByteArray(8192)
            while (true) {
                // Once end of stream has been queued, no more input is requested, but the loop
                // keeps draining output.
                val inIndex = if (inputDone) -1 else encoder.dequeueInputBuffer(10000)
                if (inIndex >= 0) {
                    // Reads no more than the free space of the encoder's input buffer.
                    val read = input.read(chunk, 0, minOf(chunk.size, encoder.getInputBuffer(inIndex)!!.remaining()))
                    // At 4 bytes per frame, 176400 bytes read so far give 176400 * 1000000 /
                    // 176400 = 1000000 µs.
                    val timeUs = bytesRead * 1000000 / (SAMPLE_RATE * 4)
                    // At end of file an empty buffer flagged END_OF_STREAM tells the encoder to
                    // flush.
                    if (read <= 0) {
                        encoder.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        encoder.getInputBuffer(inIndex)!!.put(chunk, 0, read)
                        encoder.queueInputBuffer(inIndex, 0, read, timeUs, 0)
                        bytesRead += read
                    }
                }
                val outIndex = encoder.dequeueOutputBuffer(info, 10000)
                // The format change arrives before the first encoded data, so the muxer is started
                // before any sample is written.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    audioTrack = muxer.addTrack(encoder.outputFormat)
                    muxer.start()
                } else if (outIndex >= 0) {
                    // Codec config data is skipped because it is already carried in the track
                    // format.
                    if (info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        muxer.writeSampleData(audioTrack, encoder.getOutputBuffer(outIndex)!!, info)
                    }
                    encoder.releaseOutputBuffer(outIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
        }
        val buffer = ByteBuffer.allocate(1 shl 20)
        while (true) {
            // readSampleData returns -1 at the end, which ends the copy.
            info.set(0, extractor.readSampleData(buffer, 0), extractor.sampleTime, extractor.sampleFlags)
            if (info.size < 0) break
            muxer.writeSampleData(videoTrack, buffer, info)
            extractor.advance()
        }
        muxer.stop()
        muxer.release()
        extractor.release()
        encoder.stop()
        encoder.release()
        pcm.delete()
        // Replaces the recorded video with the merged file.
        merged.renameTo(video)
    }

    private fun takeScreenshot() {
        // Without stored consent it asks for consent of type 1; otherwise it runs the same
        // callback at once as if consent had been granted.
        if (ProjectionHolder.intent == null) requestProjection(1, ProjectionStartCallback(this))
        else ProjectionStartCallback(this)(true)
    }

    /** Takes one frame of the screen from an ImageReader and saves it as a JPEG. */
    fun startCapture() {
        val screen = screen()
        val reader = ImageReader.newInstance(screen.widthPixels, screen.heightPixels, PixelFormat.RGBA_8888, 2)
        val display = mediaProjection!!.createVirtualDisplay("FloatService", screen.widthPixels, screen.heightPixels, screen.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, handler)
        reader.setOnImageAvailableListener({
            val image = it.acquireLatestImage()
            // Only the first image is used; the reader and display are released after it, and any
            // later images are closed unread.
            if (image == null || captureCount++ > 0) {
                image?.close()
                return@setOnImageAvailableListener
            }
            val plane = image.planes[0]
            // Rows can carry padding, so the bitmap is rowStride / pixelStride wide: 4352 / 4 =
            // 1088 for a 1080 px screen, and it is cropped back to 1080 below.
            val bitmap = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, image.height, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(plane.buffer)
            val frame = Bitmap.createBitmap(bitmap, 0, 0, image.width, image.height)
            image.close()
            // The reader and display are closed before saving, and the projection is stopped on
            // the main thread.
            display.release()
            reader.close()
            handler!!.post(ProjectionStopRunnable(this))
            try {
                FileOutputStream(screenshotPath).use { frame.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                // From Android 10 the JPEG is published through MediaStore; below that a media
                // scan makes it visible to galleries.
                val path = if (isQOrLater()) publish(File(screenshotPath), false) else screenshotPath.also {
                    MediaScannerConnection.scanFile(this, arrayOf(it), arrayOf("image/jpeg"), NoopScanListener.INSTANCE)
                }
                onRecordingSaved(path, false)
                EventBus.getDefault().post(ShowEvent())
            } catch (exception: Exception) {
                showToastDefault(getString(R.string.cannot_take_screenshot))
            }
            if (!isRemoved) floatingView?.visible()
        }, handler)
    }

    private fun showFaceCam() {
        isFaceCamEnabled = isFaceCam(this)
        // With the preference off, any open camera is closed; with it on, nothing happens when a
        // camera window exists or overlays aren't allowed.
        if (!isFaceCamEnabled) return releaseCamera()
        if (cameraView != null || !canDrawOverlays()) return
        val size = dpToPx(getFaceCamSize())
        val params = overlayParams(size, size, 0)
        val view = CameraView(this)
        cameraView = view
        view.isClickable = true
        view.addCallback(FloatCameraListener(this))
        view.setOnTouchListener(TouchDragListener(this, Ref.IntRef(), params, Ref.IntRef(), Ref.FloatRef(), Ref.FloatRef()))
        windowManagerOf(this).addView(view, params)
        view.start()
        // Stored as "x:y" strings, which is the set getFaceCamRatioSet returns.
        getSharedPref(this).edit().putStringSet("FACE_CAM_RATIO_SET", view.supportedAspectRatios.map { "${it.x}:${it.y}" }.toSet()).apply()
    }

    fun releaseCamera() {
        cameraView?.let {
            it.stop()
            windowManagerOf(this).removeView(it)
        }
        cameraView = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFaceCamSwitched(event: FlagEvent) {
        // Only reacts while a recording exists.
        if (mediaRecorder != null) showFaceCam()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFaceCamSize(event: PauseEvent) {
        val view = cameraView ?: return
        // Applies the size preference to the window width.
        view.layoutParams.width = dpToPx(getFaceCamSize())
        windowManagerOf(this).updateViewLayout(view, view.layoutParams)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFaceCamRatio(event: ResetEvent) {
        cameraView?.setAspectRatio(parseAspectRatio(getFaceCamRatio(this)))
    }

    /** Stops the recording when the system ends its projection. */
    inner class ProjectionCallback : MediaProjection.Callback() {
        /**
         * The guard in stopRecording makes this harmless when a stop is already under way.
         */
        override fun onStop() = stopRecording()
    }

    companion object {
        const val ACT_NOTIFICATION = "com.qualedex.screen.capture.ACT_NOTIFICATION"
        private const val SAMPLE_RATE = 44100

        @JvmStatic
        fun windowManagerOf(service: FloatService) = service.getSystemService(WINDOW_SERVICE) as WindowManager

        /**
         * These getters throw if called before showFloatingViews has created the buttons.
         */
        @JvmStatic
        fun getRecordButton(service: FloatService) = service.recordButton!!

        @JvmStatic
        fun getHomeButton(service: FloatService) = service.homeButton!!

        @JvmStatic
        fun getScreenshotButton(service: FloatService) = service.screenshotButton!!
    }
}
