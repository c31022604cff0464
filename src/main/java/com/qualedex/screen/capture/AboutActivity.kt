/*
 * Shows a single centred text view with the app name on one line and the installed version name
 * below it.
 */
package com.qualedex.screen.capture

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the app's name and version.
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The package is this app's own, so the lookup finds it; a null versionName would appear
        // as the text "null" through the string template.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = "${getString(R.string.app_name)}\n$version"
        })
    }
}
