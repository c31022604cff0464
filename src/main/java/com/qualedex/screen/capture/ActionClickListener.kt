/*
 * Handles a tap by routing on the action code fixed at construction: 0 opens VideoPlayerActivity
 * with the event's path, 1 asks for a delete confirmation and 2 shares the path, while any other
 * code does nothing.
 */
package com.qualedex.screen.capture

import android.content.Intent
import android.view.View
import app.event.PathEvent

class ActionClickListener(that: Int,
                          context: NotificationActivity,
                          pathData: PathEvent): View.OnClickListener {
    private val action = that
    private val activity = context
    private val event = pathData

    override fun onClick(view: View?) {
        when(action) {
            0 -> {
                val intent = Intent(activity, VideoPlayerActivity::class.java)
                intent.putExtra("path", event.path)
                activity.startActivity(intent)
            }
            1 -> NotificationActivity.showDeleteConfirm(activity, event.path)
            2 -> NotificationActivity.shareVideo(activity, event.path)
        }
    }
}
