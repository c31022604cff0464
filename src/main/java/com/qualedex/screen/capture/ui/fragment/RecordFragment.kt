/*
 * Lists the app's saved recordings and drives the record, pause and cancel buttons above the list,
 * as a view class built from a context and attribute set. Loading goes through setupAdapter: a
 * background coroutine reads `records`, which queries MediaStore on scoped-storage devices or
 * scans the save folder otherwise, then posts a ViewUpdateTask to the main thread to reuse or
 * build the RecordSelectionAdapter. EventBus events update the isPaused, isRecording and
 * isProcessing flags and switch control visibility, and the icon getters and ViewUpdateTask read
 * those flags. Subscriptions exist only between onAttachedToWindow and onDetachedFromWindow.
 * toggleRecording picks the service action from isRecording, so it relies on the last status event
 * having set that flag.
 */
package com.qualedex.screen.capture.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualedex.screen.capture.R
import com.qualedex.screen.capture.VideoPlayerActivity
import com.qualedex.screen.capture.service.FloatService
import com.qualedex.screen.capture.ui.view.CustomRecyclerView
import com.qualedex.screen.capture.ui.view.CustomScroller
import app.ui.listeners.BaseOverlayLayout as BaseView
import app.ui.listeners.RecordScrollListener as RecordsRefresher
import f.a.a.a.tabs.RecordListener as RecordActions
import app.event.RecordEntry as VideoRecord
import app.event.TimeEvent as DurationEvent
import app.event.FileDeletedEvent
import app.event.ToggleEvent as PausedEvent
import app.event.StopEvent as RecordingCompletedEvent
import app.event.DismissEvent as SettingsChangedEvent
import app.event.StateEvent as StatusEvent
import app.prefs.getIntVal as getIntValue
import app.prefs.getStringVal as getStringValue
import app.prefs.getVideoUri
import app.prefs.formatDuration
import app.prefs.isNougatOrLater as isPauseSupported
import app.prefs.isQOrLater as isScopedStorage
import app.prefs.getSaveFolder as recordDirectory
import app.prefs.visibleIf as setVisible
import app.prefs.visible as show
import app.prefs.gone as hide
import app.prefs.isVideoType
import app.prefs.getFileDurInSeconds
import app.prefs.getVideoResolution
import app.ads.util.AdsKt.showInterstitial
import app.gallery.ui.RecordSelectionAdapter
import unnamed.RecordClickListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.roundToLong
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives record callbacks through RecordActions and EventBus events on the main thread, and
 * reads every child widget by id from its own view tree.
 */
class RecordFragment(context: Context, attributeSet: AttributeSet) :
    BaseView(context, attributeSet), RecordActions {

    /**
     * Set only by gotPausedEvent and read by pauseIcon to choose the pause button's drawable.
     */
    @JvmField var isPaused = false
    /**
     * Set by gotStatusEvent; recordIcon and toggleRecording both read it, so it decides whether
     * the next tap starts or stops recording.
     */
    @JvmField var isRecording = false
    @JvmField var elapsedSeconds: Long = 0L
    /**
     * While true, ViewUpdateTask leaves the progress bar and processing text showing after a
     * reload.
     */
    var isProcessing = false
    /**
     * Empty until the first save folder is captured; reset treats empty as "nothing to compare
     * yet".
     */
    private var lastPath = ""

    override fun reloadRecords() { setupAdapter(false) }

    /**
     * The cast requires the hosting context to be an AppCompatActivity; any other context makes it
     * throw.
     */
    override fun onRecordSelected(record: VideoRecord) {
        val intent = Intent(context, VideoPlayerActivity::class.java)
        intent.putExtra("path", record.path)
        (context as AppCompatActivity).startActivityForResult(intent, 37)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doRefresh(event: FileDeletedEvent) {
        // Passes false so an existing adapter is kept and only its data is swapped when the list
        // changed.
        setupAdapter(false)
    }

    override fun refreshContent() {
    }

    /**
     * Reloads only when the save folder changed since it was last seen. Example: lastPath is
     * folder A and the setting now gives folder B, so the list reloads and lastPath becomes B. On
     * the first call lastPath is empty, so nothing reloads and only the folder is stored.
     */
    override fun reset() {
        if (lastPath.isNotEmpty()) {
            val path = recordDirectory(context)
            if (path != lastPath) setupAdapter(false)
        }
        lastPath = recordDirectory(context)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotDurationEvent(event: DurationEvent) {
        // The event carries elapsed seconds, which formatDuration turns into the on-screen text.
        findViewById<TextView>(R.id.tv_duration).text = formatDuration(event.seconds)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotPausedEvent(event: PausedEvent) {
        isPaused = event.paused
        // Devices without pause support keep the pause button hidden, so its icon is left alone
        // there.
        if (isPauseSupported()) {
            findViewById<FloatingActionButton>(R.id.bt_pause).setImageDrawable(pauseIcon)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotSettingChangedEvent(event: SettingsChangedEvent) { setupAdapter(true) }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotStatusEvent(event: StatusEvent) {
        isProcessing = event.isProcessing
        isRecording = event.isRecording
        // recordIcon reads isRecording, so this must run after the assignment above, or the button
        // would show the previous state.
        findViewById<FloatingActionButton>(R.id.bt_record).setImageDrawable(recordIcon)
        if (isRecording) {
            // While processing, every control including the record button is hidden and only the
            // spinner and processing text remain; recordingCompleted shows the record button
            // again.
            if (event.isProcessing) {
                findViewById<ContentLoadingProgressBar>(R.id.clp_videos).show()
                findViewById<TextView>(R.id.tv_processing).show()
                findViewById<FloatingActionButton>(R.id.bt_record).hide()
                findViewById<TextView>(R.id.tv_duration).hide()
                findViewById<FloatingActionButton>(R.id.bt_pause).hide()
                findViewById<FloatingActionButton>(R.id.bt_cancel).hide()
            } else {
                findViewById<ContentLoadingProgressBar>(R.id.clp_videos).hide()
                findViewById<TextView>(R.id.tv_processing).hide()
                findViewById<TextView>(R.id.tv_duration).show()
                if (isPauseSupported()) {
                    findViewById<FloatingActionButton>(R.id.bt_pause).show()
                }
                findViewById<FloatingActionButton>(R.id.bt_cancel).show()
            }
        } else {
            // When not recording, the record button's visibility is left unchanged here.
            findViewById<TextView>(R.id.tv_duration).hide()
            if (isPauseSupported()) {
                findViewById<FloatingActionButton>(R.id.bt_pause).hide()
            }
            findViewById<FloatingActionButton>(R.id.bt_cancel).hide()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus throws EventBusException when an object that is already registered registers
        // again, so a repeated attach is ignored here.
        try {
            EventBus.getDefault().register(this)
        } catch (ex: EventBusException) {
        }
        setupAdapter(false)
        // DEFAULT_STATE (0) serves both as the starting scroll position and as the cancel button's
        // code.
        findViewById<CustomScroller>(R.id.records_custom_scroller).setScrollToY(DEFAULT_STATE)
        findViewById<CustomScroller>(R.id.records_custom_scroller).attach(findViewById<CustomRecyclerView>(
            R.id.rv_videos_list), callback = RecordsRefresher(this))
        findViewById<FloatingActionButton>(R.id.bt_cancel).setOnClickListener(RecordClickListener(DEFAULT_STATE, this))
        findViewById<FloatingActionButton>(R.id.bt_record).setOnClickListener(RecordClickListener(1, this))
        findViewById<FloatingActionButton>(R.id.bt_pause).setOnClickListener(RecordClickListener(2, this))
        // The click listener is still attached above, but the button stays hidden where pause is
        // unsupported.
        if (!isPauseSupported()) {
            findViewById<FloatingActionButton>(R.id.bt_pause).hide()
        }
        val intent = Intent(context, FloatService::class.java)
        intent.action = "com.qualedex.screen.capture.ACT_GET_INFO"
        context.startService(intent)
        // Stores the folder so that a later reset can tell whether it changed while this view was
        // attached.
        lastPath = recordDirectory(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the registration in onAttachedToWindow so the bus holds no reference to a
        // detached view.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun recordingCompleted(event: RecordingCompletedEvent) {
        findViewById<FloatingActionButton>(R.id.bt_record).show()
        findViewById<TextView>(R.id.tv_duration).hide()
        // Reloads with the existing adapter kept, so a new recording appears in the list.
        setupAdapter(false)
    }

    /**
     * Builds a new drawable on each read: the orange record drawable while paused, the orange
     * pause drawable otherwise.
     */
    val pauseIcon: Drawable get() {
        val icon = if (isPaused) R.drawable.ic_record_orange else R.drawable.ic_pause_orange
        return resources.getDrawable(icon)
    }

    val recordIcon: Drawable get() {
        val icon = if (isRecording) R.drawable.ic_stop_white else R.drawable.ic_record_white
        return resources.getDrawable(icon)
    }

    /**
     * Read from the background coroutine in setupAdapter, so both sources run off the main thread.
     */
    private val records: ArrayList<VideoRecord> get() = if (isScopedStorage()) mediaStoreRecords else legacyRecords

    private val legacyRecords: ArrayList<VideoRecord> get() {
        val records = ArrayList<VideoRecord>()
        val path = recordDirectory(context)
        // listFiles returns null when the folder is missing or is not a directory, which yields an
        // empty list.
        val legacyRecords = File(path).listFiles()
        if (legacyRecords != null) {
            val filesToAdd = ArrayList<File>()
            for (file in legacyRecords) if (file.isVideoType()) filesToAdd.add(file)
            for (file in filesToAdd) {
                val id = file.hashCode()
                val name = file.name
                // Milliseconds become whole seconds by integer division, e.g. 1700000123456 gives
                // 1700000123.
                val date = (file.lastModified() / 1000).toInt()
                // toInt keeps only the low 32 bits of the byte length.
                val size = file.length().toInt()
                // A null duration from the helper becomes 0.
                val duration = file.absolutePath.getFileDurInSeconds() ?: 0
                val resolution = file.absolutePath.getVideoResolution()
                records.add(VideoRecord(id, name, file.absolutePath, date, duration, size, resolution))
            }
            // Newest first, sorted by each record's time.
            records.sortByDescending { it.time }
        }
        return records
    }

    @get:SuppressLint("InlinedApi")
    private val mediaStoreRecords: ArrayList<VideoRecord> get() {
        val records = ArrayList<VideoRecord>()
        val columns = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.RESOLUTION)
        val collection = try {
            // If the primary-volume lookup throws, the "external" volume name is used instead.
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } catch (ex: Exception) {
            MediaStore.Video.Media.getContentUri("external")
        }
        val selection = MediaStore.Images.Media.OWNER_PACKAGE_NAME + " = ?"
        val selectionArgs = arrayOf(context.packageName)
        val sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC"
        val query = context.contentResolver.query(collection, columns, selection, selectionArgs, sortOrder)
        // Rows are read only when the cursor is non-null and has at least one row.
        if (query != null) if (query.moveToFirst()) do {
            val id = query.getIntValue(MediaStore.Video.Media._ID)
            val name = query.getStringValue(MediaStore.Video.Media.DISPLAY_NAME)
            val date = query.getIntValue(MediaStore.Video.Media.DATE_ADDED)
            // DURATION is read in milliseconds and truncated to seconds, e.g. 90500 gives 90.
            var duration = query.getLong(query.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000
            var size = query.getIntValue(MediaStore.Video.Media.SIZE)
            val uri = getVideoUri(id.toLong())
            var resolution = ""
            try {
                // resolution stays empty if reading this column throws.
                resolution = query.getStringValue(MediaStore.Video.Media.RESOLUTION)
            } catch (ignored: Exception) { }
            if (duration == 0L) {
                // Fall back to reading the duration from the file itself
                val retriever = MediaMetadataRetriever()
                // The extracted value is divided by 1000.0 and rounded, e.g. 90500 gives 90.5,
                // which rounds to 91; any failure gives 0, and finally always releases the
                // retriever.
                duration = try {
                    retriever.setDataSource(context, getVideoUri(id.toLong()))
                    (retriever.extractMetadata(9)!!.toLong() / 1000.0).roundToLong()
                } catch (ex: Exception) {
                    0L
                } finally {
                    retriever.release()
                }
            }
            if (size == 0) {
                val videoUri = getVideoUri(id.toLong())
                // A zero SIZE is replaced by the stream's available() count, or 0 when the stream
                // is null or opening it throws.
                size = try {
                    val inputStream = context.contentResolver.openInputStream(videoUri)
                    if (inputStream != null) inputStream.use { it.available() } else 0
                } catch (ex: Exception) {
                    0
                }
            }
            val path = uri.toString()
            records.add(VideoRecord(id, name, path, date, duration.toInt(), size, resolution))
        } while (query.moveToNext())
        query?.close()
        return records
    }

    /**
     * Null when the list has no adapter yet or holds an adapter of another type.
     */
    val recordsAdapter: RecordSelectionAdapter? get() {
        val adapter = findViewById<CustomRecyclerView>(R.id.rv_videos_list).adapter
        return if (adapter is RecordSelectionAdapter) adapter else null
    }

    private fun setupAdapter(forceNewAdapter: Boolean) {
        // The spinner appears at once; ViewUpdateTask hides it once loading finishes, unless
        // processing is still under way.
        findViewById<ContentLoadingProgressBar>(R.id.clp_videos).show()
        GlobalScope.launch {
            val loadedVideos = this@RecordFragment.records
            // Views must be changed on the main thread, so the loaded list is handed to the main
            // looper instead of being applied inside the coroutine.
            Handler(Looper.getMainLooper()).post(ViewUpdateTask(loadedVideos, forceNewAdapter))
        }
    }

    inner class ViewUpdateTask(private val records: ArrayList<VideoRecord>, private val forceNewAdapter: Boolean) : Runnable {
        override fun run() {
            if (!isProcessing) {
                findViewById<ContentLoadingProgressBar>(R.id.clp_videos).hide()
                findViewById<TextView>(R.id.tv_processing).hide()
            }
            // The placeholder is shown exactly when the loaded list is empty.
            findViewById<TextView>(R.id.tv_videos_placeholder).setVisible(records.isEmpty())
            val adapter = recordsAdapter
            // A new adapter is built when none exists yet or when forceNewAdapter is true. A
            // settings change passes true, so it always gets a fresh adapter.
            if (adapter != null && !forceNewAdapter) {
                // Only rebind when the list content actually changed
                if (records.hashCode() != adapter.records.hashCode()) {
                    // Replaces the data, redraws every row and closes any running selection action
                    // mode.
                    adapter.records = records
                    adapter.notifyDataSetChanged()
                    adapter.finishActionMode()
                }
                // The scroller refreshes on every reuse, even when the data did not change.
                adapter.scroller?.refresh()
            } else {
                // With a non-activity context no adapter is built and the list stays as it was.
                if (context !is AppCompatActivity) return
                val activity = context as AppCompatActivity
                val recyclerView = findViewById<CustomRecyclerView>(R.id.rv_videos_list)
                val scroller = findViewById<CustomScroller>(R.id.records_custom_scroller)
                // Clicks on a row go to onRecordSelected, which opens the player for that record's
                // path.
                val recordsAdapter = RecordSelectionAdapter(activity, records, this@RecordFragment, recyclerView, scroller) {
                    onRecordSelected(it as VideoRecord)
                }
                findViewById<RecyclerView>(R.id.rv_videos_list).adapter = recordsAdapter
            }
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
        /**
         * Sets the button icon from the current isRecording before sending anything, so the icon
         * shows the state at tap time until the next status event. When not recording it asks
         * FloatService to start recording; otherwise it asks it to stop and then shows an
         * interstitial.
         */
        @JvmStatic fun toggleRecording(fragment: RecordFragment) {
            fragment.findViewById<FloatingActionButton>(R.id.bt_record).setImageDrawable(fragment.recordIcon)
            if (!fragment.isRecording) {
                val intent = Intent(fragment.context, FloatService::class.java)
                intent.action = "com.qualedex.screen.capture.ACT_RECORD"
                fragment.context.startService(intent)
            } else {
                val intent = Intent(fragment.context, FloatService::class.java)
                intent.action = "com.qualedex.screen.capture.ACT_STOP"
                fragment.context.startService(intent)
                showInterstitial(fragment.context)
            }
        }
    }
}
