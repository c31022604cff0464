package com.qualedex.screen.capture.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.prefs.humanizePath

/**
 * Breadcrumb line of the file picker: the folder being shown, as a readable path.
 */
class RiceGrains(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    /**
     * Shows the path as humanizePath renders it. The raw path passed in is not kept.
     */
    fun setRiceGrain(path: String) {
        text = context.humanizePath(path)
    }
}
