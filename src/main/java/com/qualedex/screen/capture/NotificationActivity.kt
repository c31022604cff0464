/*
 * Shows a card for a saved capture, places it and a banner on screen, and wires its controls to
 * ButtonClickListener. onCreate positions the card, loads the thumbnail from the intent's path and
 * registers with EventBus. A later PathEvent replaces the play, delete and share listeners with
 * ActionClickListener ones bound to the event's path. videoPath and isVideo are the state that
 * both listener classes read back.
 */
package com.qualedex.screen.capture

import android.app.Activity
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ShareCompat
import app.capture.ui.NotificationDeleteRequest
import app.ads.util.*
import app.event.PathEvent
import app.dialogs.MessageDialog
import app.prefs.*
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationActivity : Activity() {

    /**
     * Filled from the launching intent in onCreate and read by ButtonClickListener for viewing,
     * sharing and deleting.
     */
    var videoPath = ""
    var isVideo = false

    private val viewCache = HashMap<Int, View>()

    /**
     * Keeps the first findViewById result for each id for the activity's lifetime, so call it only
     * after setContentView, because a lookup made earlier would be kept.
     */
    fun cachedView(id: Int): View {
        return viewCache.getOrPut(id) {
            findViewById(id)
        }
    }

    lateinit var bannerManager: BannerAdManager

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The third argument is whether 15 minutes have passed since the stored banner-click time,
        // and onResume recomputes the same check.
        bannerManager = BannerAdManager(
            this, "YOUR_AD_UNIT_ID",
            AdsKt.hasMinutesPassed(AdsKt.getLastBannerNotifClick(this), 15), false, 300, 250
        )
        setContentView(com.qualedex.screen.capture.R.layout.activity_notification)
        EventBus.getDefault().register(this)
        val size = Point()
        // size is the usable app area and drives the margins, while realSize only decides which
        // layout branch runs.
        windowManager.defaultDisplay.getSize(size)
        val cardView = cachedView(com.qualedex.screen.capture.R.id.cardView)
        val params = cardView.layoutParams as ViewGroup.MarginLayoutParams
        val realSize = Point()
        windowManager.defaultDisplay.getRealSize(realSize)
        // A display narrower than it is tall gets the vertical layout, and a square one falls into
        // the horizontal branch. The third-of-screen margin holds only until the first pre-draw
        // pass, when the card's measured size is known.
        if (realSize.x < realSize.y) {
            params.setMargins(0, size.y /3, 0,0)
            cachedView(com.qualedex.screen.capture.R.id.cardView).viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        val observer = cachedView(com.qualedex.screen.capture.R.id.cardView).viewTreeObserver
                        // The listener removes itself on its first run, so the offset is computed
                        // once, from the card's size measured before that draw.
                        if (observer.isAlive) {
                            cachedView(com.qualedex.screen.capture.R.id.cardView).viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        val cardMarginTop:Int
                        // Without pro, the card plus 250 dp are centred together, and with pro
                        // only the card is centred.
                        if (!isPro(this@NotificationActivity)){
                            val cardHeight = cachedView(com.qualedex.screen.capture.R.id.cardView).height
                            // For example, with size.y 2000, card height 600 and dpToPx(250)
                            // returning 750, cardMarginTop is 675 and the top offset is 1000 - 675
                            // = 325, while with pro it would be 1000 - 300 = 700.
                            cardMarginTop = (cardHeight + dpToPx(250)) /2
                        } else {
                            val cardHeight = cachedView(com.qualedex.screen.capture.R.id.cardView).height
                            cardMarginTop = cardHeight /2
                        }
                        bannerManager.attachTo(
                            cachedView(com.qualedex.screen.capture.R.id.ad_view) as RelativeLayout,
                            cachedView(com.qualedex.screen.capture.R.id.cardView) as CardView, 0, (size.y / 2) - cardMarginTop, 0, 0
                        )
                        params.setMargins(0, (size.y / 2) - cardMarginTop, 0, 0)
                        return true
                    }
                })
        } else {
            // The horizontal layout mirrors the vertical one, offsetting the card from the start
            // edge instead of the top.
            params.setMargins(size.x /3, 0, 0, 0)
            cachedView(com.qualedex.screen.capture.R.id.cardView).viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        val observer = cachedView(com.qualedex.screen.capture.R.id.cardView).viewTreeObserver
                        if (observer.isAlive) {
                            cachedView(com.qualedex.screen.capture.R.id.cardView).viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        val cardMarginStart:Int
                        if (!isPro(this@NotificationActivity)){
                            val cardWidth = cachedView(com.qualedex.screen.capture.R.id.cardView).width
                            // For example, size.x 2000 and card width 800 with pro give
                            // cardMarginStart 400 and a start offset of 600.
                            cardMarginStart = (cardWidth + dpToPx(300)) /2
                        } else {
                            val cardWidth = cachedView(com.qualedex.screen.capture.R.id.cardView).width
                            cardMarginStart = cardWidth /2
                        }
                        bannerManager.attachTo(
                            cachedView(com.qualedex.screen.capture.R.id.ad_view) as RelativeLayout,
                            cachedView(com.qualedex.screen.capture.R.id.cardView) as CardView, (size.x / 2) -cardMarginStart, 0 , 0, 0)
                        params.setMargins((size.x / 2) -cardMarginStart, 0, 0, 0)
                        return true
                        }
                    })
        }
        if (intent != null) {
            // A missing path extra yields the text "null", because toString on a null String?
            // returns that text.
            videoPath = intent.getStringExtra("path").toString()
            Glide.with(this).load(videoPath).centerCrop()
                .into(cachedView(com.qualedex.screen.capture.R.id.iv_video) as ImageView)
            // Without the is_video extra the capture is treated as a screenshot, which means no
            // play icon and the screenshot title.
            isVideo = intent.getBooleanExtra("is_video", false)
        }
        (cachedView(com.qualedex.screen.capture.R.id.rl_notification) as RelativeLayout).setOnClickListener(ButtonClickListener(0, this))
        (cachedView(com.qualedex.screen.capture.R.id.iv_close) as ImageView).setOnClickListener(ButtonClickListener(1, this))
        (cachedView(com.qualedex.screen.capture.R.id.iv_video) as ImageView).setOnClickListener(ButtonClickListener(2, this))
        (cachedView(com.qualedex.screen.capture.R.id.iv_play) as ImageView).visibleIf(isVideo)
        if (!isVideo){
            (cachedView(com.qualedex.screen.capture.R.id.tv_title) as TextView).text = getString(com.qualedex.screen.capture.R.string.screenshot_saved)
        }
        (cachedView(com.qualedex.screen.capture.R.id.iv_share) as ImageView).setOnClickListener(ButtonClickListener(3, this))
        (cachedView(com.qualedex.screen.capture.R.id.iv_delete) as ImageView).setOnClickListener(ButtonClickListener(4, this))
    }

    /**
     * Delivered on the main thread. After this, tapping the thumbnail always opens
     * VideoPlayerActivity whatever isVideo holds, and the rl_notification and close listeners stay
     * as onCreate set them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPathEvent(pathEvent: PathEvent) {
        (cachedView(com.qualedex.screen.capture.R.id.iv_video) as ImageView).setOnClickListener(ActionClickListener(0, this, pathEvent))
        (cachedView(com.qualedex.screen.capture.R.id.iv_delete) as ImageView).setOnClickListener(ActionClickListener(1, this, pathEvent))
        (cachedView(com.qualedex.screen.capture.R.id.iv_share) as ImageView).setOnClickListener(ActionClickListener(2, this, pathEvent))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        bannerManager.adView.destroy()
        super.onDestroy()
    }

    /**
     * The banner is paused only for non-pro users, and onResume passes the 15-minute check to
     * onVisibilityChanged.
     */
    override fun onPause() {
        if (!isPro(bannerManager.activity)) {
            bannerManager.adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        bannerManager.onVisibilityChanged(AdsKt.hasMinutesPassed(AdsKt.getLastBannerNotifClick(this), 15))
    }
    /**
     * Finishing on stop closes the card whenever it leaves the screen.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }

    companion object {
        @JvmStatic
        fun showDeleteConfirm(activity: NotificationActivity, path: String) {
            val message = activity.getString(com.qualedex.screen.capture.R.string.proceed_with_deletion)
            MessageDialog(activity, message, 0, 0, 0, NotificationDeleteRequest(activity, path), 28)
        }

        @JvmStatic
        fun shareVideo(activity: NotificationActivity, path: String) {
            // The MIME type comes from the content resolver and falls back to the path's
            // getMimeType when the resolver returns null.
            val builder = ShareCompat.IntentBuilder.from(activity)
            builder.setStream(activity.getUriFromPath(path))
            builder.setType(activity.contentResolver.getType(Uri.parse(path)) ?: path.getMimeType())
            builder.setChooserTitle("Share video...")
            builder.startChooser()
        }
    }
}
