/*
 * Behaves as the androidx SwitchPreferenceCompat it extends and adds no members.
 */
package com.qualedex.screen.capture.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SwitchPreferenceCompat

class MySwitchPreferenceCompat(context: Context, attrs: AttributeSet) : SwitchPreferenceCompat(context, attrs)
