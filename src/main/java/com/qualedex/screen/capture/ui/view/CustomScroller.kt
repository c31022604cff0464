/*
 * Draws a fast-scroll thumb and a text bubble at the end edge of a list, and lets a drag on the
 * thumb scroll that list. setViews hooks a scroll listener and a layout listener onto the list.
 * refresh derives maxY, the distance the list can scroll, and setScrollToY places the thumb in
 * proportion to a given offset. A touch on the shown thumb marks it selected, turns the finger's
 * height into a scroll distance and an item index for bubbleTextCallback, and on release schedules
 * the thumb and bubble to be hidden.
 */
package com.qualedex.screen.capture.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.dialogs.ScrollerHideAction
import app.dialogs.ScrollerScrollListener
import app.prefs.dpToPx
import com.qualedex.screen.capture.R

/**
 * Fast-scroll thumb beside a CustomRecyclerView. Dragging the thumb scrolls the list and shows a
 * bubble whose text the bubbleTextCallback sets for the position under the thumb.
 */
class CustomScroller(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    /**
     * Offsets and ranges are in pixels of list content. refresh clamps the offsets into 0..max,
     * while setScrollToY stores its value as given.
     */
    @JvmField var currentScrollX = 0
    @JvmField var currentScrollY = 0
    @JvmField var maxX = 0
    @JvmField var maxY = 0
    /**
     * True while the list's content is taller than its viewport, i.e. maxY > 0. A touch can start
     * a drag only then.
     */
    @JvmField var isScrollable = false
    @JvmField val thumb = View(context)
    @JvmField val label = TextView(context)
    /**
     * Holds the bubble's delayed fade after a release. updateBubbleText clears it during a drag,
     * so a bubble shown again isn't faded by an earlier release.
     */
    @JvmField val labelHandler = Handler(Looper.getMainLooper())

    private var recyclerView: CustomRecyclerView? = null
    /**
     * Called with the adapter position under the thumb, from 0 to itemCount - 1. It returns
     * nothing, so any text has to reach the bubble another way, such as updateBubbleText.
     */
    private var bubbleTextCallback: ((Int) -> Unit)? = null
    private var allowBubbleDisplay = true
    private val scrollListener = ScrollerScrollListener(this)
    private val hideAction = ScrollerHideAction(this)
    private val hideRunnable = Runnable { hideAction() }
    /**
     * Runs refresh after the list's layout changes, so maxY follows resizes and new content.
     */
    private val layoutListener = OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> refresh() }

    init {
        val color = resources.getColor(R.color.colorPrimary)
        thumb.background = GradientDrawable().apply { setColor(color); cornerRadius = dpToPx(4).toFloat() }
        // Both views start fully transparent. onTouchEvent ignores touches while the thumb's alpha
        // is 0, so showHandle must make it visible before it can be dragged.
        thumb.alpha = 0f
        addView(thumb, LayoutParams(dpToPx(8), dpToPx(48), Gravity.END))
        label.background = GradientDrawable().apply { setColor(color); cornerRadius = dpToPx(16).toFloat() }
        label.setTextColor(Color.WHITE)
        label.setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6))
        label.maxLines = 1
        label.alpha = 0f
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END).apply { marginEnd = dpToPx(16) })
    }

    fun setViews(recyclerView: CustomRecyclerView, @Suppress("UNUSED_PARAMETER") refreshLayout: View? = null, bubbleTextCallback: ((Int) -> Unit)? = null) {
        // Listeners are removed from any earlier list first, so calling setViews again doesn't
        // leave the old list driving this thumb.
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView?.removeOnLayoutChangeListener(layoutListener)
        this.recyclerView = recyclerView
        this.bubbleTextCallback = bubbleTextCallback
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnLayoutChangeListener(layoutListener)
        refresh()
    }

    fun attach(recyclerView: CustomRecyclerView, callback: (Int) -> Unit) = setViews(recyclerView, null, callback)

    fun setAllowBubbleDisplay(allow: Boolean) {
        allowBubbleDisplay = allow
    }

    fun setScrollToY(y: Int) {
        currentScrollY = y
        updateHandlePosition()
    }

    /**
     * Re-reads the scroll range of the list, e.g. after its items changed.
     */
    fun refresh() {
        val recyclerView = recyclerView ?: return
        // Scroll range minus extent is how far the content can move. For example, a range of 5000
        // px and an extent of 1200 px give maxY 3800, and a list that fits gives 0.
        maxX = Math.max(0, recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent())
        maxY = Math.max(0, recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent())
        isScrollable = maxY > 0
        currentScrollX = clamp(0, maxX, currentScrollX)
        currentScrollY = clamp(0, maxY, currentScrollY)
        // hideHandle leaves a thumb that is being dragged visible.
        if (!isScrollable) hideHandle()
        updateHandlePosition()
    }

    fun clamp(min: Int, max: Int, value: Int) = Math.min(Math.max(min, value), max)

    fun updateHandlePosition() {
        val range = height - thumb.height
        // The thumb's top travels from 0 to height - thumb.height as the offset goes from 0 to
        // maxY. For example, a 1048 px view with a 48 px thumb and an offset of 1900 out of 3800
        // puts it at 1000 * 0.5 = 500.
        thumb.y = if (maxY > 0) range * currentScrollY.toFloat() / maxY else 0f
        // The bubble is centred vertically on the thumb but kept inside the view. With the thumb
        // at 500 and a 60 px bubble, it sits at 500 + (48 - 60) / 2 = 494.
        label.y = Math.min(Math.max(0f, thumb.y + (thumb.height - label.height) / 2f), Math.max(0, height - label.height).toFloat())
    }

    fun updateBubbleText(text: String) {
        label.text = text
        // Only while the thumb is being dragged does new text also cancel a pending fade and show
        // the bubble at once.
        if (thumb.isSelected) {
            labelHandler.removeCallbacksAndMessages(null)
            label.animate().cancel()
            label.alpha = 1f
        }
    }

    fun showHandle() {
        // A pending delayed hide is dropped so the thumb doesn't vanish while in use.
        removeCallbacks(hideRunnable)
        thumb.animate().cancel()
        thumb.alpha = 1f
    }

    fun hideHandle() {
        if (!thumb.isSelected) thumb.animate().alpha(0f).start()
    }

    fun hideHandleDelayed() {
        removeCallbacks(hideRunnable)
        // Restarting the delay means only the last call in a burst takes effect, HIDE_DELAY after
        // it.
        postDelayed(hideRunnable, HIDE_DELAY)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Only a touch on the shown thumb's column starts a drag; others reach the list.
            if (!isScrollable || thumb.alpha == 0f || event.x < thumb.left) return false
            thumb.isSelected = true
            // Stops parent views from taking the gesture over, so moves keep arriving here until
            // UP or CANCEL.
            parent.requestDisallowInterceptTouchEvent(true)
            showHandle()
        }
        // Moves of a touch that didn't start on the thumb return false and are left to other
        // views.
        if (!thumb.isSelected) return false
        when (event.actionMasked) {
            // ACTION_DOWN also lands here, so pressing anywhere on the thumb's column jumps the
            // list there straight away.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> scrollToThumb(event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                thumb.isSelected = false
                hideHandleDelayed()
                labelHandler.postDelayed({ label.animate().alpha(0f).start() }, HIDE_DELAY)
            }
        }
        return true
    }

    private fun scrollToThumb(y: Float) {
        val recyclerView = recyclerView ?: return
        val range = height - thumb.height
        // The finger's y is taken as the thumb's centre and mapped to 0..1. For example, y 524
        // with a 48 px thumb in a 1048 px view gives (524 - 24) / 1000 = 0.5.
        val ratio = if (range > 0) Math.min(Math.max(0f, (y - thumb.height / 2f) / range), 1f) else 0f
        // scrollBy takes a relative distance, so the current offset is subtracted. With maxY 3800,
        // an offset of 1000 and ratio 0.5, it scrolls by 1900 - 1000 = 900.
        recyclerView.scrollBy(0, (ratio * maxY).toInt() - currentScrollY)
        val count = recyclerView.adapter?.itemCount ?: 0
        if (allowBubbleDisplay && count > 0) {
            // The same ratio picks the item. The clamp keeps ratio 1 from indexing one past the
            // end; for example, 0.5 of 40 items gives 20.
            bubbleTextCallback?.invoke(clamp(0, count - 1, (ratio * count).toInt()))
        }
    }

    companion object {
        /**
         * Milliseconds before the thumb and bubble fade once a drag ends.
         */
        private const val HIDE_DELAY = 1000L
    }
}
