/*
 * Handles taps on the capture card's controls by routing on an action code fixed at construction,
 * reading the path and media kind from the fields that NotificationActivity.onCreate sets.
 */
package com.qualedex.screen.capture

import android.content.Intent
import android.view.View

class ButtonClickListener(that: Int, context: NotificationActivity): View.OnClickListener {

    private val action = that
    private val activity = context

    override fun onClick(view: View?) {
        when(action) {
            0 -> activity.finish()
            1 -> activity.finish()
            // Code 2 opens the video player or the image viewer depending on isVideo, and both
            // receive the same path extra.
            2 -> if (activity.isVideo) {
                val intent = Intent(activity, VideoPlayerActivity::class.java)
                intent.putExtra("path", activity.videoPath)
                activity.startActivity(intent)
            } else {
                val intent = Intent(activity, ImageViewerActivity::class.java)
                intent.putExtra("path", activity.videoPath)
                activity.startActivity(intent)
            }
            3 -> NotificationActivity.shareVideo(activity, activity.videoPath)
            4 -> NotificationActivity.showDeleteConfirm(activity, activity.videoPath)
        }
    }
}
