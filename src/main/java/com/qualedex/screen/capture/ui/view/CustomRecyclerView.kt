/*
 * Turns touch moves into a range selection instead of a scroll once setDragSelectActive has
 * started a drag at a row. That call records the start row in four position fields and reports it
 * through onItemSelected. Each later move over a different row updates the last, lowest and
 * highest rows reached, and hands all four to onDragSelect. Lifting or cancelling the touch ends
 * the drag, and events then reach the normal RecyclerView handling again.
 */
package com.qualedex.screen.capture.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView with drag-to-select: after setDragSelectActive, moving the finger over rows reports
 * the range to the DragListener until the finger is lifted.
 */
class CustomRecyclerView(context: Context, attributeSet: AttributeSet) : RecyclerView(context, attributeSet) {

    interface DragListener {
        fun onItemSelected(index: Int)

        /**
         * minReached and maxReached bound every row passed since the drag began or last came back
         * to its first row, so a listener can also unselect rows the finger has left. For example,
         * starting at 5 and moving to 8 and then to 6 reports (5, 6, 5, 8).
         */
        fun onDragSelect(initialSelection: Int, lastDraggedIndex: Int, minReached: Int, maxReached: Int)
    }

    private var dragListener: DragListener? = null
    private var dragSelectActive = false
    private var initialSelection = NO_POSITION
    private var lastDraggedIndex = NO_POSITION
    private var minReached = NO_POSITION
    private var maxReached = NO_POSITION

    fun setupDragListener(dragListener: DragListener?) {
        this.dragListener = dragListener
    }

    fun setDragSelectActive(position: Int) {
        // A second call during a running drag, or any call before setupDragListener, is ignored,
        // so the start row of a drag can't be moved.
        if (dragSelectActive || dragListener == null) return
        initialSelection = position
        lastDraggedIndex = position
        minReached = position
        maxReached = position
        dragSelectActive = true
        dragListener?.onItemSelected(position)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (dragSelectActive) {
            when (event.actionMasked) {
                // While dragging, moves select rows instead of scrolling the list.
                MotionEvent.ACTION_MOVE -> {
                    val child = findChildViewUnder(event.x, event.y)
                    // A move over a gap between rows, or below the last row, finds no child and
                    // yields NO_POSITION, which the next check skips.
                    val index = if (child != null) getChildAdapterPosition(child) else NO_POSITION
                    if (index != NO_POSITION && index != lastDraggedIndex) {
                        lastDraggedIndex = index
                        minReached = minOf(minReached, index)
                        maxReached = maxOf(maxReached, index)
                        dragListener?.onDragSelect(initialSelection, lastDraggedIndex, minReached, maxReached)
                        // Back on the first row the range collapses onto it.
                        if (index == initialSelection) {
                            minReached = index
                            maxReached = index
                        }
                    }
                    // While dragging, every move is consumed even when it reports nothing, so
                    // super never sees it and the list doesn't scroll.
                    return true
                }
                // UP and CANCEL still fall through to super after clearing the flag, so the list
                // can finish its own touch sequence.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragSelectActive = false
            }
        }
        return super.dispatchTouchEvent(event)
    }
}
