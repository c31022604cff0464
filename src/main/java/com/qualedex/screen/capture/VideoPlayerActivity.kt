/*
 * Plays one video file full-screen with a media controller and finishes with RESULT_OK once
 * playback completes. onCreate reads the "path" extra. A path that contains both the package name
 * and "cache" shows a loading indicator, and playback waits for a PathEvent delivered through
 * EventBus to onPathEvent. Any other path starts playing at once. The EventBus registration made
 * in onCreate is removed in onDestroy. Taps on the buffer view switch between immersive mode, with
 * the controller hidden, and a layout-only mode, with the controller shown.
 */
package com.qualedex.screen.capture

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.capture.ui.CustomMediaController
import app.event.PathEvent
import app.prefs.getUriFromPath
import app.prefs.invisible
import app.prefs.isPieOrLater
import app.prefs.visible
import android.widget.VideoView
import androidx.core.widget.ContentLoadingProgressBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoPlayerActivity : AppCompatActivity() {
    private lateinit var mediaController : CustomMediaController
    /**
     * videoPath holds the path from the last PathEvent. isFullScreen starts false, so the first
     * tap on the buffer view enters immersive mode.
     */
    private var videoPath = "" ; private var isFullScreen = false
    /**
     * These getters call findViewById on every access and so only work after setContentView has
     * run in onCreate.
     */
    private val clp_loading get() = findViewById<ContentLoadingProgressBar>(R.id.clp_loading); private val tv_loading get() = findViewById<View>(R.id.tv_loading)
    private val video_view get() = findViewById<VideoView>(R.id.video_view); private val buffer_view get() = findViewById<View>(R.id.buffer_view)

    /**
     * MAIN delivery puts this handler on the main thread, which the view calls below need. It
     * repeats the immediate-play branch of onCreate, using the path from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPathEvent(event: PathEvent) {
        videoPath = event.path
        clp_loading.hide(); tv_loading.invisible().also {
            video_view.run {
                mediaController.setAnchorView(this)
                setOnCompletionListener {
                    // An empty Intent with RESULT_OK tells the caller that the video played to its
                    // end.
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
                setMediaController(mediaController)
                setVideoURI(this@VideoPlayerActivity.getUriFromPath(videoPath))
                try { start() } catch (e: Exception) {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        // Registration happens before the path check so that a PathEvent for a cache path can
        // still reach onPathEvent.
        EventBus.getDefault().register(this)
        if (isPieOrLater()) {
            // SHORT_EDGES lets the window draw into the display cutout along the short edges.
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        title = ""; supportActionBar?.run {
            setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent_navigation)))
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        // getStringExtra gives null when the extra is missing, and toString() then turns it into
        // the text "null". That text matches neither cache check and goes straight to playback.
        val path = intent.getStringExtra("path").toString()
        mediaController = CustomMediaController(this).also {
            if (isPieOrLater()) {
                // When the back key is released, this hides the controller and closes the
                // activity.
                it.addOnUnhandledKeyEventListener { _, event ->
                    if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                        mediaController.hide(); finish()
                    }; true
                }
            }
            (it.layoutParams as ViewGroup.MarginLayoutParams).run {
                // This looks up the platform's navigation_bar_height dimension. If it is not found
                // (id 0), the margin is 0. Otherwise the controller is raised by that height so it
                // sits above the navigation bar.
                val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
                setMargins(0, 0, 0, height)
            }
        }
        when {
            // A path inside the app cache is played only once onPathEvent receives it
            path.contains(packageName) && path.contains("cache") -> {
                // Both substrings must be present to wait for the event. A path that contains only
                // one of them plays immediately.
                clp_loading.show(); tv_loading.visible()
            }
            else -> {
                clp_loading.hide(); tv_loading.invisible().also {
                    video_view.run {
                        mediaController.setAnchorView(this)
                        setOnCompletionListener {
                            setResult(Activity.RESULT_OK, Intent())
                            finish()
                        }
                        setMediaController(mediaController)
                        setVideoURI(this@VideoPlayerActivity.getUriFromPath(path))
                        try { start() } catch (e: Exception) {}
                    }
                }
            }
        }
        // The starting state uses the layout flags only, so content is drawn behind the system
        // bars while the bars stay visible.
        hideSystemUi(); buffer_view.setOnClickListener {
            isFullScreen = !isFullScreen
            when {
                isFullScreen -> {
                    mediaController.hide()
                    // HIDE_NAVIGATION and FULLSCREEN hide both bars. IMMERSIVE keeps them hidden
                    // until the user swipes from an edge.
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
                }
                else -> {
                    // Leaving full screen shows the controller and returns to the layout-only
                    // flags that hideSystemUi sets.
                    mediaController.show(0); hideSystemUi()
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here stops PathEvents from reaching an activity that is being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // The action-bar up arrow closes the player without setting a result.
            android.R.id.home -> { finish(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
