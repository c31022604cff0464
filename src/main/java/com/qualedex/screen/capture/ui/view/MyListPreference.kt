/*
 * Behaves as the androidx ListPreference it extends and adds no members.
 */
package com.qualedex.screen.capture.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

class MyListPreference(context: Context, attrs: AttributeSet) : ListPreference(context, attrs)
