/*
 * Shows the privacy policy, an HTML page bundled in the app's assets, in a full-screen WebView,
 * and closes the screen if the page view can't be set up.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.os.Bundle
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class MlylmPrivacyActivity : AppCompatActivity() {

    lateinit var wbPolicy: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature must be requested before setContentView, or Android throws; it runs
        // here even before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        // Any exception while inflating the layout or loading the page shows a toast and closes
        // the activity.
        try {
            setContentView(R.layout.mlylmactivity_privacy)
            wbPolicy = findViewById<WebView>(R.id.wvPrivacy)
            wbPolicy.loadUrl("file:///android_asset/GKQuiz2021Privacy.html")
        } catch (e: Exception) {
            Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item closes the screen; every other item goes to the default handling.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
