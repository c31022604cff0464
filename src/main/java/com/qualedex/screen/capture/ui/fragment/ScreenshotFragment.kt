/*
 * Loads screenshot entries off the main thread and shows them in a grid, with a loading bar and a
 * placeholder for when nothing is found. On Android Q or later the entries come from a MediaStore
 * query limited to images owned by this app's package. On earlier versions they come from the .png
 * and .jpg files in the configured screenshot folder. setAdapter does the loading in a coroutine,
 * then posts the view work to the main looper: it either swaps the data in the existing adapter or
 * builds a new adapter and grid layout. Attaching registers with EventBus and starts the first
 * load, events trigger reloads, and detaching unregisters.
 */
package com.qualedex.screen.capture.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualedex.screen.capture.ImageViewerActivity
import com.qualedex.screen.capture.R
import com.qualedex.screen.capture.ui.view.CustomRecyclerView
import com.qualedex.screen.capture.ui.view.CustomScroller
import app.event.DismissEvent
import app.event.FileDeletedEvent
import app.event.ScreenshotEntry
import app.event.ShowEvent
import app.gallery.ui.ScreenshotAdapter
import app.prefs.getImageUri
import app.prefs.getIntVal
import app.prefs.getScreenShotFolder
import app.prefs.getStringVal
import app.prefs.isQOrLater
import app.prefs.visibleIf
import app.ui.listeners.BaseOverlayLayout
import app.ui.listeners.ScreenshotScrollListener
import f.a.a.a.tabs.ScreenshotListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class ScreenshotFragment(context: Context, attributeSet: AttributeSet) : BaseOverlayLayout(context, attributeSet), ScreenshotListener {
    /**
     * Folder recorded on attach and on each reset; it stays empty until then, so reset skips the
     * folder comparison on its first run.
     */
    private var lastScreenshotDir = ""

    /**
     * Returns an empty list when listFiles gives null, for example when the folder is missing.
     * Non-image files are gathered first and removed afterwards, so the list is not changed while
     * it is being iterated.
     */
    private fun getLegacyScreenshots(): ArrayList<ScreenshotEntry> {
        val resArray = ArrayList<ScreenshotEntry>()
        val dstr = context.getScreenShotFolder()
        val d = File(dstr)
        val files = d.listFiles()
        if (files != null) {
            val notValid = ArrayList<File>()
            val fileArray = files.toMutableList()
            for (f in fileArray) {
                // The extension match ignores case: "a.PNG" is kept, while "a.jpeg" is dropped.
                if (!f.absolutePath.endsWith(".png", true) && !f.absolutePath.endsWith(".jpg", true))
                    notValid.add(f)
            }
            for (f in notValid)
                fileArray.remove(f)

            fileArray.forEach {
                val title = it.name
                // The id here is the File's hashCode, not a MediaStore row id.
                val id = it.hashCode()
                // Converts milliseconds to whole seconds, so 5500 becomes 5.
                val dateTaken = (it.lastModified() / 1000).toInt()
                val path = it.absolutePath
                val mSize = it.length().toInt()
                val screenshot = ScreenshotEntry(id, title, path, dateTaken, mSize)
                resArray.add(screenshot)
            }
            // Sorts only when there are at least two entries, by descending time using
            // DateDescComparator.
            if (resArray.size > 1) {
                resArray.sortWith(DateDescComparator())
            }
        }
        return resArray
    }

    @SuppressLint("InlinedApi")
    private fun getMediaStoreScreenshots(): ArrayList<ScreenshotEntry> {
        val resArray = ArrayList<ScreenshotEntry>()
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE
        )

        // Falls back to the "external" volume name if looking up VOLUME_EXTERNAL_PRIMARY throws.
        val collection = try {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } catch (e: Exception) {
            MediaStore.Images.Media.getContentUri("external")
        }

        // Only rows whose owner package equals this app's package name match; the name is passed
        // as a bound argument.
        val selection = "${MediaStore.Images.Media.OWNER_PACKAGE_NAME} = ?"
        val selectionArgs = arrayOf(context.packageName)
        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"
        // A null cursor skips the whole block and yields an empty list; rows arrive newest
        // DATE_ADDED first.
        context.contentResolver.query(collection, projection, selection, selectionArgs, sortOrder)?.apply {
            if (moveToFirst()) {
                do {
                    val id = getIntVal(MediaStore.Images.Media._ID)
                    val title = getStringVal(MediaStore.Images.Media.DISPLAY_NAME)
                    val dateTaken = getIntVal(MediaStore.Images.Media.DATE_ADDED)
                    val size = getIntVal(MediaStore.Images.Media.SIZE)

                    val uri: Uri = getImageUri(id.toLong())
                    var fileSize = size
                    // A stored SIZE of 0 falls back to the available() count of a freshly opened
                    // stream; a null stream or any exception gives 0.
                    if (size == 0) {
                        fileSize = try {
                            context.contentResolver.openInputStream(getImageUri(id.toLong()))?.use { it.available() } ?: 0
                        } catch (e: Exception) {
                            0
                        }
                    }

                    // On this branch the entry's path holds the content URI string, not a file
                    // path.
                    val screenshot = ScreenshotEntry(id, title, uri.toString(), dateTaken, fileSize)
                    resArray.add(screenshot)
                } while (moveToNext())
            }
            // Closes the cursor once every row has been read.
            close()
        }
        return resArray
    }

    /**
     * Chooses the MediaStore query on Q or later and the folder listing otherwise.
     */
    private fun getScreenshots(): ArrayList<ScreenshotEntry> = if (isQOrLater()) getMediaStoreScreenshots() else getLegacyScreenshots()

    /**
     * Null when the list has no adapter or its adapter is not a ScreenshotAdapter.
     */
    fun getScreenshotsAdapter() = findViewById<CustomRecyclerView>(R.id.rv_screenshots_list).adapter as? ScreenshotAdapter

    /**
     * forceUpdate true always takes the rebuild branch, even when an adapter already exists.
     */
    private fun setAdapter(forceUpdate: Boolean) {
        findViewById<ContentLoadingProgressBar>(R.id.clp_screenshots).show()
        // The lookup runs in a GlobalScope coroutine on its default dispatcher; the view work is
        // posted to the main looper because views are touched there.
        GlobalScope.launch {
            val screenshots = getScreenshots()
            Handler(Looper.getMainLooper()).post {
                findViewById<ContentLoadingProgressBar>(R.id.clp_screenshots).hide()
                val placeHolder = findViewById<TextView>(R.id.tv_screenshots_placeholder)
                placeHolder.visibleIf(screenshots.isEmpty())
                if (screenshots.isEmpty()) {
                    isQOrLater()
                    placeHolder.text = context.getString(R.string.no_screenshots_found)
                }
                var adapter = getScreenshotsAdapter()
                // List hashCode combines the element hashes in order, so an unchanged list in the
                // same order skips notifyDataSetChanged and finishActionMode.
                if (adapter != null && !forceUpdate) {
                    if (screenshots.hashCode() != adapter.screenshots.hashCode()) {
                        adapter.apply {
                            this.screenshots = screenshots
                            notifyDataSetChanged()
                            finishActionMode()
                        }
                    }
                    // Refreshes the scroller even when the data did not change.
                    adapter.scroller?.refresh()
                } else if (context is AppCompatActivity) {
                    val myContext = context as AppCompatActivity
                    adapter = ScreenshotAdapter(
                        myContext,
                        screenshots,
                        this@ScreenshotFragment,
                        findViewById(R.id.rv_screenshots_list),
                        findViewById(R.id.screenshots_customscroller)
                    ) { screenshot -> onScreenshotSelected(screenshot as ScreenshotEntry) }

                    val myPoint = Point()
                    adapter.activity.windowManager.defaultDisplay.getRealSize(myPoint)
                    // A wider-than-tall screen gets 4 columns: 2400x1080 gives 4, while 1080x2400
                    // gives 2.
                    val columnCount = if (myPoint.x > myPoint.y) 4 else 2
                    findViewById<CustomRecyclerView>(R.id.rv_screenshots_list).layoutManager = GridLayoutManager(adapter.activity, columnCount, RecyclerView.VERTICAL, false)

                    findViewById<CustomRecyclerView>(R.id.rv_screenshots_list).adapter = adapter

                }
            }
        }
    }


    /**
     * A non-forced reload, which reuses the adapter when one exists.
     */
    override fun reloadScreenshots() {
        setAdapter(false)
    }

    //listeners
    override fun refreshContent() {}

    override fun selectScreenshot(imgEntry: ScreenshotEntry) {}

    /**
     * Passes the entry's path as the "path" extra with request code 132; the cast fails unless the
     * context is an AppCompatActivity.
     */
    override fun onScreenshotSelected(screenshot: ScreenshotEntry) {
        Intent(context, ImageViewerActivity::class.java).apply {
            putExtra("path", screenshot.path)
            (context as AppCompatActivity).startActivityForResult(this, 132)
        }
    }

    /**
     * Reloads on the main thread after a file deletion.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doRefresh(event: FileDeletedEvent) {
        setAdapter(false)
    }

    /**
     * Reloads only when a folder was recorded before and the current folder differs from it; in
     * every case the current folder is recorded.
     */
    override fun reset() {
        if (lastScreenshotDir.isNotEmpty()) {
            //reset ScreenshotsList if the default screenshot folder changed
            if (context.getScreenShotFolder() != lastScreenshotDir) {
                setAdapter(false)
            }
        }
        lastScreenshotDir = context.getScreenShotFolder()
    }

    /**
     * A dismiss event forces a new adapter and layout, which also recomputes the column count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotSettingChangedEvent(event: DismissEvent) {
        setAdapter(true)
    }

    /**
     * Registers with EventBus before the first load, resets the scroller to the top and links it
     * to the list.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
        setAdapter(false)
        findViewById<CustomScroller>(R.id.screenshots_customscroller).setScrollToY(0)
        val customScroller = findViewById<CustomScroller>(R.id.screenshots_customscroller)
        customScroller.setViews(findViewById<CustomRecyclerView>(R.id.rv_screenshots_list), null, ScreenshotScrollListener(this))
        lastScreenshotDir = context.getScreenShotFolder()
    }

    /**
     * Unregisters to match the registration made in onAttachedToWindow.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A show event reloads the list without forcing a rebuild.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun screenshotCompleted(event: ShowEvent) {
        setAdapter(false)
    }

    /**
     * Swapping the arguments gives descending order: entries with times 10 and 20 are sorted with
     * 20 first.
     */
    class DateDescComparator : Comparator<ScreenshotEntry> {
        override fun compare(a: ScreenshotEntry, b: ScreenshotEntry): Int = compareValues(b.time, a.time)
    }
}
