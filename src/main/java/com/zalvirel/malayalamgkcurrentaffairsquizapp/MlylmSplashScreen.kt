/*
 * Shows an animated logo while the ad SDKs start, then checks connectivity and loads a remote
 * configuration that decides where the app goes next. Control runs from onCreate to the
 * MlylmInternetConnection callback, then initObj, then _loadIds, which either starts the main
 * activity or calls checkForUpdate. Ad ids and the update flag are written into the shared
 * MlylmAdsId singleton for other screens to read. Both request methods dereference mQueue, so
 * initObj must run before either of them. Every network or JSON failure ends at the same
 * non-cancelable internet bottom sheet.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.zalvirel.malayalamgkcurrentaffairsquizapp.bottomsheet.MlylmInternetBottomSheetDialog
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmAdsId
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmAudienceNetworkInitializeHelper
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmInternetConnection
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmVolleySingleton
import com.google.android.gms.ads.MobileAds
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class MlylmSplashScreen : AppCompatActivity() {

    lateinit var ivLogo: ImageView

    /**
     * The native library loads when the instance is constructed, so the external URL getters
     * resolve when they are called later; calling an unresolved external function throws
     * UnsatisfiedLinkError.
     */
    init {
        System.loadLibrary("native-lib")
    }

    /**
     * Both request URLs come from native code and are not held anywhere in the Kotlin source.
     */
    external fun getAdsUrl(): String
    external fun getUpdateUrl(): String

    /**
     * Stays null until initObj assigns it from the shared Volley singleton.
     */
    private var mQueue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        MobileAds.initialize(this) { initializationStatus ->
            val statusMap = initializationStatus.adapterStatusMap
            // Logs each adapter's name, description and latency; status!! assumes every key in the
            // map has a value.
            for (adapterClass in statusMap.keys) {
                val status = statusMap[adapterClass]
                val logMessage = String.format(
                    "Adapter name: %s, Description: %s, Latency: %d",
                    adapterClass, status!!.description, status.latency
                )
                Log.d("MyApp", logMessage)
            }
        }
        setContentView(R.layout.mlylmactivity_splace_screen)
        MlylmAudienceNetworkInitializeHelper.initialize(applicationContext)

        ivLogo = findViewById(R.id.ivLogo)
        // The alpha fade and the first scale run together for 1000 ms, growing the logo from 0 to
        // 1.2. The before() links then shrink it to 1.0 over 200 ms, so it settles at about 1200
        // ms.
        val alpha = ObjectAnimator.ofFloat(ivLogo, "alpha", 0.0f, 1.0f)
        alpha.duration = 1000

        val scaleX1 = ObjectAnimator.ofFloat(ivLogo, "scaleX", 0.0f, 1.2f)
        scaleX1.duration = 1000
        val scaleY1 = ObjectAnimator.ofFloat(ivLogo, "scaleY", 0.0f, 1.2f)
        scaleY1.duration = 1000
        val scaleX2 = ObjectAnimator.ofFloat(ivLogo, "scaleX", 1.2f, 1.0f)
        scaleX2.duration = 200
        val scaleY2 = ObjectAnimator.ofFloat(ivLogo, "scaleY", 1.2f, 1.0f)
        scaleY2.duration = 200

        val animSet = AnimatorSet()
        animSet.play(alpha)
        animSet.play(scaleX1).before(scaleX2)
        animSet.play(scaleY1).before(scaleY2)
        // These two calls only refer to nodes already added by the before() links and do not add
        // new animations.
        animSet.play(scaleX2)
        animSet.play(scaleY2)
        animSet.start()

        // A zero delay still posts to the looper, so the connectivity check runs after onCreate
        // returns. The anonymous subclass's onComplete picks the next step.
        Handler(Looper.myLooper()!!).postDelayed(
            {
                object : MlylmInternetConnection() {
                    override fun onComplete(isNetworkAvailable: Boolean) {
                        if (isNetworkAvailable) initObj() else {
                            val internetSheet =
                                MlylmInternetBottomSheetDialog.getInstance()
                            // A non-cancelable sheet cannot be closed with Back or an outside
                            // touch, so the user stays on it while offline.
                            internetSheet.isCancelable = false
                            internetSheet.show(supportFragmentManager, "Dialog")
                        }
                    }
                }
            }, 0
        )
    }

    private fun initObj() {
        mQueue = MlylmVolleySingleton.getInstance(this).requestQueue
        // The 1200 ms delay equals the 1000 ms grow plus the 200 ms shrink of the logo animation.
        Handler(Looper.myLooper()!!).postDelayed({ _loadIds() }, 1200)
    }

    /**
     * Expects a JSON object whose "data" array holds a string in its first element. For example,
     * "a****b****c****d****YES" splits into five fields. Here ids[0] to ids[3] become the ad ids
     * and ids[4] is the update flag.
     */
    private fun _loadIds() {
        val stringRequest = StringRequest(
            Request.Method.GET,
            getAdsUrl(),

            { response ->
                try {
                    val json = JSONObject(response)
                    val array = json.getJSONArray("data")
                    // Ad ids and the update flag arrive as one "****"-separated string
                    val ids =
                        Regex("\\*\\*\\*\\*").split(array[0].toString())
                    MlylmAdsId.singleton.googleAdMobAppId = ids[0]
                    MlylmAdsId.singleton.googleAdMobInterstitialId = ids[1]

                    MlylmAdsId.singleton.fbInterstitialAdId = ids[2]

                    MlylmAdsId.singleton.startappInterstitialAdId = ids[3]

                    // Lowercasing with Locale.ROOT avoids locale-specific case rules. "YES" and
                    // "Yes" both match, while "no" or any other value means no update.
                    MlylmAdsId.singleton.isUpdateAvailable =
                        ids[4].lowercase(Locale.ROOT) == "yes"
                    // On the update path the StartApp SDK is never initialized and the main
                    // activity is not started here.
                    if (MlylmAdsId.singleton.isUpdateAvailable) checkForUpdate() else {
                        StartAppSDK.init(
                            this,
                            MlylmAdsId.singleton.startappInterstitialAdId!!,
                            false
                        )
                        StartAppAd.disableSplash()
                        // After a one-second pause the main activity opens, and finish removes the
                        // splash from the back stack so Back does not return to it.
                        Handler(Looper.myLooper()!!).postDelayed({
                            startActivity(
                                Intent(
                                    this,
                                    MlylmMainActivity::class.java
                                )
                            )
                            finish()
                        }, 1000
                        )
                    }
                } catch (e: JSONException) {
                    // A malformed or unexpected response is reported with the same sheet as a
                    // network error.
                    val internetSheet =
                        MlylmInternetBottomSheetDialog.getInstance()
                    internetSheet.isCancelable = false
                    internetSheet.show(supportFragmentManager, "Dialog")
                }
            }
        ) { error: VolleyError? ->
            val internetSheet =
                MlylmInternetBottomSheetDialog.getInstance()
            internetSheet.isCancelable = false
            internetSheet.show(supportFragmentManager, "Dialog")
        }

        // Relies on initObj having set mQueue.
        mQueue!!.add(stringRequest)
    }

    /**
     * The update response follows the same "data" format, split into message, button label and
     * package id. For example, "New version****Update****com.x" shows "New version" with an
     * "Update" button that opens the store page for com.x.
     */
    private fun checkForUpdate() {
        val stringRequest = StringRequest(
            Request.Method.GET,
            getUpdateUrl(),

            { response ->
                try {
                    val json = JSONObject(response)
                    val array = json.getJSONArray("data")
                    val update = Regex("\\*\\*\\*\\*").split(array[0].toString())
                    // Building the dialog inside runOnUiThread keeps it on the main thread,
                    // whichever thread delivers the response.
                    runOnUiThread {
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(getString(R.string.app_name))
                        builder.setMessage(update[0])
                        builder.setPositiveButton(update[1]) { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                            // The market: scheme is tried first; if no app can handle it, the web
                            // store URL is opened instead.
                            try {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + update[2])
                                    )
                                )
                            } catch (e: ActivityNotFoundException) {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW, Uri.parse(
                                            "https://play.google.com/store/apps/details?id=" +
                                                    update[2]
                                        )
                                    )
                                )
                            }
                        }
                        val alertDialog = builder.create()
                        // The dialog has only a positive button. Closing it by an outside touch
                        // leaves the user on the splash screen, because this path never starts the
                        // main activity.
                        alertDialog.setCanceledOnTouchOutside(true)
                        alertDialog.show()
                    }
                } catch (e: JSONException) {
                    val internetSheet =
                        MlylmInternetBottomSheetDialog.getInstance()
                    internetSheet.isCancelable = false
                    internetSheet.show(supportFragmentManager, "Dialog")
                }
            }
        ) { error: VolleyError? ->
            val internetSheet =
                MlylmInternetBottomSheetDialog.getInstance()
            internetSheet.isCancelable = false
            internetSheet.show(supportFragmentManager, "Dialog")
        }

        // Uses the same queue that initObj set up before _loadIds ran.
        mQueue!!.add(stringRequest)
    }
}
