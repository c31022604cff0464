/*
 * Behaves as the androidx Preference it extends and adds no members.
 */
package com.qualedex.screen.capture.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference

class MyPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs)
