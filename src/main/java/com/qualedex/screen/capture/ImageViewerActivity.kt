/*
 * Shows one screenshot full-screen from the path in the "path" extra, loaded by Glide into a
 * zoomable PhotoView, with a bottom bar of delete, share and edit buttons. Every tap, on the image
 * or a button, goes to an ActionClickListener that holds an action flag and this activity and
 * branches on the flag. Tapping the image toggles controlsVisible together with the system bars,
 * and the system UI visibility listener keeps the bar in step when the system changes the bars
 * itself. Edit starts EditImageActivity with request code 132 after storing the target file in
 * outputPath, which onActivityResult reads before closing the viewer.
 */
package com.qualedex.screen.capture

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import app.ads.util.AdsKt.getLastRewardedTimeSP
import app.ads.util.AdsKt.isWithinTwelveHours
import app.ads.util.AdsKt.showRewardedDialog
import app.ads.util.InstallSourceUtils.isInstalledFromPlayStore
import app.capture.ui.ImageDeleteRequest
import app.dialogs.MessageDialog
import f.a.a.a.base.Consumer
import app.prefs.getTimestampForFileName as generateFileName
import app.prefs.getUriFromPath
import app.prefs.getScreenShotFolder as getOutputDir
import app.prefs.isPieOrLater as hasNotchSupport
import app.prefs.gone as hideView
import app.prefs.isPro
import app.prefs.publish
import app.prefs.showToastDefault
import app.prefs.visible as showView
import app.prefs.isQOrLater
import com.bumptech.glide.Glide
import uk.co.senab.photoview.PhotoView
import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity
import java.io.File

class ImageViewerActivity : AppCompatActivity(), Consumer<Any> {

    /**
     * Tracks whether the ll_action bar is shown; image taps flip it and the system UI visibility
     * listener overwrites it.
     */
    var controlsVisible = false
    /**
     * Filled in onCreate by string interpolation, so a missing "path" extra becomes the text
     * "null", not an empty string.
     */
    var imagePath = ""
    /**
     * Stays empty until the edit branch sets it just before startActivityForResult, so
     * onActivityResult can publish that file.
     */
    var outputPath = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result from a started activity, including a cancelled edit, reports RESULT_OK to the
        // caller and closes this viewer. A saved edit is published (from the cache on Android 10+)
        // and reported with an Intent, so the caller reloads the Screenshots tab.
        if (requestCode == 132 && resultCode == RESULT_OK) {
            if (isQOrLater()) publish(File(outputPath), false)
            setResult(RESULT_OK, Intent())
        } else setResult(RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        // On Pie or later the window may draw into the short-edge display cutout, so the image can
        // fill a notched screen.
        if (hasNotchSupport()) {
            val window = window.attributes
            window.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        title = ""
        // A transparent action bar with an empty title leaves only the up arrow over the image.
        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent_navigation)))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        imagePath = "${intent.getStringExtra("path")}"
        hideSystemUi()
        Glide.with(this).load(imagePath).into(findViewById<PhotoView>(R.id.image_view))
        findViewById<PhotoView>(R.id.image_view).setOnClickListener(ActionClickListener(ImageViewerActivity.DEFAULT_FLAG, this))
        // Lifts the button bar above the navigation bar; getIdentifier returns 0 when the platform
        // dimen is absent, and the bottom margin is then 0.
        var params = findViewById<LinearLayout>(R.id.ll_action).layoutParams as ViewGroup.MarginLayoutParams
        val navBarDimensName = "navigation_bar_height"
        val navBarId = resources.getIdentifier(navBarDimensName, "dimen", "android")
        params.setMargins(0, 0, 0, if (navBarId > 0) resources.getDimensionPixelSize(navBarId) else 0)
        findViewById<ImageView>(R.id.bt_delete).setOnClickListener(ActionClickListener(DELETE_FLAG, this))
        findViewById<ImageView>(R.id.bt_share).setOnClickListener(ActionClickListener(SHARE_FLAG, this))
        findViewById<ImageView>(R.id.bt_edit).setOnClickListener(ActionClickListener(EDIT_FLAG, this))
        // When FULLSCREEN is cleared (system bars shown) the button bar is hidden and
        // controlsVisible becomes false; when it is set, the bar is shown and the flag becomes
        // true.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            controlsVisible = if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                findViewById<LinearLayout>(R.id.ll_action).hideView()
                false
            } else {
                findViewById<LinearLayout>(R.id.ll_action).showView()
                true
            }
        }
    }

    override fun onResult(result: Any) {
        result as Boolean
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Sets only layout flags, so content is laid out behind the bars while the bars stay visible;
     * adding these distinct single-bit flags gives the same value as or-ing them.
     */
    fun hideSystemUi() {
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE + View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    /**
     * Each flag picks one branch of ActionClickListener.onClick; DEFAULT_FLAG is the tap on the
     * image itself.
     */
    companion object {
        const val DEFAULT_FLAG = 0
        const val DELETE_FLAG = 1
        const val SHARE_FLAG = 2
        const val EDIT_FLAG = 3
    }

    /**
     * The target is stored as Any and cast to ImageViewerActivity in every branch, so any other
     * object makes a click throw ClassCastException.
     */
    class ActionClickListener : View.OnClickListener {

        private var action: Int = 0
        private var `object`: Any? = null

        constructor(action: Int, `object`: Any) {
            this.action = action
            this.`object` = `object`
        }

        override fun onClick(view: View) {
            when (action) {
                DEFAULT_FLAG -> {
                    (`object` as ImageViewerActivity).controlsVisible = !(`object` as ImageViewerActivity).controlsVisible
                    // Showing the bar also hides the status and navigation bars in immersive mode;
                    // because FULLSCREEN is set, the visibility listener then keeps the bar shown
                    // and controlsVisible true.
                    if ((`object` as ImageViewerActivity).controlsVisible) {
                        (`object` as ImageViewerActivity).findViewById<LinearLayout>(R.id.ll_action).showView()
                        (`object` as ImageViewerActivity).window.decorView.systemUiVisibility =
                            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION + View.SYSTEM_UI_FLAG_FULLSCREEN + View.SYSTEM_UI_FLAG_IMMERSIVE +
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN + View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION + View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                    } else {
                        (`object` as ImageViewerActivity).hideSystemUi()
                        (`object` as ImageViewerActivity).findViewById<LinearLayout>(R.id.ll_action).hideView()
                    }
                }
                // Builds a confirmation dialog from the proceed_with_deletion text and hands it a
                // delete request for the current imagePath.
                DELETE_FLAG -> {
                    val path = (`object` as ImageViewerActivity).imagePath
                    val msg = (`object` as ImageViewerActivity).getString(R.string.proceed_with_deletion)
                    // The remaining dialog options keep their default values
                    MessageDialog(`object` as ImageViewerActivity, msg, 0, 0, 0, ImageDeleteRequest(`object` as ImageViewerActivity, path), 28)
                }
                EDIT_FLAG -> {
                    // The rewarded dialog replaces editing only when all three hold: not pro, no
                    // reward within the last twelve hours, and installed from the Play Store;
                    // otherwise the editor opens.
                    if (!isPro(`object` as ImageViewerActivity) && !isWithinTwelveHours(getLastRewardedTimeSP(`object` as ImageViewerActivity)) && isInstalledFromPlayStore(
                            `object` as ImageViewerActivity
                        )
                    )
                        showRewardedDialog(`object` as ImageViewerActivity, `object` as ImageViewerActivity)
                    else {
                        val path = (`object` as ImageViewerActivity).imagePath
                        // On Android 10+ the edit goes to cacheDir, earlier to the screenshot
                        // folder, created if missing; if it can't be created a toast is shown and
                        // the click ends. Example: a cache dir "/c" gives "/c/" plus the timestamp
                        // plus ".jpg".
                        val secondPath = (if (isQOrLater())
                            (`object` as ImageViewerActivity).cacheDir
                        else {
                            val dir = File((`object` as ImageViewerActivity).getOutputDir())
                            if (dir.exists() || dir.mkdirs())
                                dir.absolutePath
                            else {
                                val msg = (`object` as ImageViewerActivity).getString(R.string.cannot_edit_screenshot)
                                (`object` as ImageViewerActivity).showToastDefault(msg)
                                return
                            }
                        }).toString() + "/" + generateFileName() + ".jpg"
                        // Each true feature extra turns on one tool in the editor.
                        val intent = Intent(`object` as ImageViewerActivity, EditImageActivity::class.java)
                        intent.putExtra("add_text_feature", true)
                        intent.putExtra("paint_feature", true)
                        intent.putExtra("rotate_feature", true)
                        intent.putExtra("crop_feature", true)
                        intent.putExtra("brightness_feature", true)
                        intent.putExtra("saturation_feature", true)
                        // Because imagePath comes from interpolation, a missing extra yields
                        // "null" and passes this check; only an empty or whitespace path throws.
                        if (path.isBlank())
                            throw Exception("Output image path required. Use withOutputPath(path) to provide the output image path.")
                        intent.putExtra("source_path", path)
                        if (secondPath.isBlank())
                            throw Exception("Output image path required. Use withOutputPath(path) to provide the output image path.")
                        intent.putExtra("output_path", secondPath)
                        (`object` as ImageViewerActivity).outputPath = secondPath
                        if (TextUtils.isEmpty(intent.getStringExtra("source_path")))
                            Toast.makeText(
                                `object` as ImageViewerActivity,
                                R.string.iamutkarshtiwari_github_io_ananas_not_selected,
                                Toast.LENGTH_SHORT
                            ).show()
                        else
                            (`object` as ImageViewerActivity).startActivityForResult(intent, 132)
                    }
                }
                SHARE_FLAG -> {
                    // The local shadows the field with an already-cast reference for the rest of
                    // the branch.
                    val `object` = `object` as ImageViewerActivity
                    val uri = `object`.getUriFromPath(`object`.imagePath)
                    val intent = ShareCompat.IntentBuilder.from(`object`)
                        .setStream(uri)
                    // The MIME type is always image/jpeg, whatever the file holds, and the chooser
                    // title is fixed.
                    intent.getIntent().setType("image/jpeg")
                    intent.setChooserTitle("Share\u2026").startChooser()
                }
            }
        }
    }
}
