/*
 * Runs the quiz app's home screen. It plays a welcome sound, signs the player in to Google Play
 * Games and submits their stored points. Its buttons open language choice, the sound toggle,
 * sharing, rating, the leaderboards and the quiz. Starting the quiz goes through a chain of
 * interstitial ads: a Google ad preloaded by loadGoogleInterstitial, then a Facebook ad that is
 * loaded only after the Google load fails, then a StartApp ad; the close or failure callback of
 * each ad calls startQuestionActivity. Language, sound, name, points and rating state live in
 * MlylmPrefManager, and only the language is also kept in a field.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.zalvirel.malayalamgkcurrentaffairsquizapp.bottomsheet.MlylmInternetBottomSheetDialog
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmAdsId
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmDBHelper
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmInternetConnection
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmLanguage
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmPrefManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener

import java.util.Objects

/**
 * Ad objects and the media player are nullable fields because ad SDK callbacks and lifecycle
 * methods replace or clear them. The buttons are bound once, in onCreate.
 */
class MlylmMainActivity : AppCompatActivity() {
    /**
     * Created in onCreate before any click or load callback can reach it, which the !! uses in the
     * play handler and in loadFacebookInterstitial depend on. It has no listener until
     * loadFacebookInterstitial runs.
     */
    internal var facebookInterstitialAd: InterstitialAd? = null
    /**
     * Set by the load callback and cleared when the ad is shown or fails to show, so a non-null
     * value means an unused ad is ready.
     */
    internal var googleInterstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? =
        null
    private lateinit var btnExit: ImageView
    private lateinit var btnLanguage: ImageView
    private lateinit var btnSound: ImageView
    private lateinit var btnPlayNow: ImageView
    private lateinit var btnLeaderbord: ImageView
    private lateinit var btnAchivement: ImageView
    private lateinit var btnRateUs: ImageView
    private lateinit var btnShare: ImageView
    private lateinit var btnPrivacyPolicy: ImageView
    /**
     * Last fallback in the play chain, used when neither the Google nor the Facebook ad is ready.
     */
    internal var startAppAd: StartAppAd? = null
    internal val TAG = "MlylmMainActivity"
    /**
     * Null before any sound plays and after onPause releases it. A new player is created each time
     * the welcome sound plays.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Holds this default until onCreate reads the stored choice. It is passed to the quiz as the
     * "Language" extra.
     */
    private var selectedLanguage: String = MlylmLanguage.ENGLISH
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Request code for the sign-in screen started by signIn.
     */
    private val RC_SIGN_IN = 9001
    /**
     * Request code for the Play Games leaderboard screen started by showLeaderboard.
     */
    private val RC_LEADERBOARD_UI = 9004

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call and the flags come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.mlylmactivity_main)
        // Keeps the display awake while this screen is in front.
        this.window
            .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Games.SCOPE_GAMES_LITE)
            .build()

        // The client must exist before updateUI, because a missing account leads to signIn, which
        // dereferences it with !!.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        Log.e(TAG, "Before UpdateUI")
        // With no signed-in account, the sign-in screen opens on each creation of this activity;
        // with an account, the stored points are submitted.
        updateUI(GoogleSignIn.getLastSignedInAccount(this))

        MlylmDBHelper(this)
        // Restores the saved language so the quiz starts in the last choice.
        selectedLanguage = MlylmPrefManager.getInstance(this).language

        btnPlayNow = findViewById(R.id.btnPlay)
        btnLeaderbord = findViewById(R.id.btnLeaderbord)
        btnAchivement = findViewById(R.id.btnAchivement)
        btnRateUs = findViewById(R.id.btnRateUs)
        btnShare = findViewById(R.id.btnShare)
        btnLanguage = findViewById(R.id.btnLanguage)
        btnSound = findViewById(R.id.btnSound)
        btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy)
        btnPrivacyPolicy.setOnClickListener {
            startActivity(
                Intent(
                    this@MlylmMainActivity,
                    MlylmPrivacyActivity::class.java
                )
            )
        }
        btnExit = findViewById(R.id.btnExit)
        // Goes through onBackPressed, so the exit button also shows the rating prompt until the
        // user has rated.
        btnExit.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        // Builds a fresh dialog on each click. A pick is saved both to selectedLanguage, used at
        // the next quiz launch, and to preferences so it lasts across restarts; the ivHindi view
        // selects MALAYALAM.
        btnLanguage.setOnClickListener {
            val alertDialogBuilder = AlertDialog.Builder(this@MlylmMainActivity)
            val inflater = this@MlylmMainActivity.layoutInflater
            val dialogView = inflater.inflate(R.layout.mlylmdialog_language_choose, null, true)
            alertDialogBuilder.setView(dialogView)
            val dialog: AlertDialog = alertDialogBuilder.create()
            dialogView.findViewById<View>(R.id.ivHindi).setOnClickListener {
                dialog.dismiss()
                selectedLanguage = MlylmLanguage.MALAYALAM
                MlylmPrefManager.getInstance(this@MlylmMainActivity)
                    .language = selectedLanguage
                Toast.makeText(
                    this@MlylmMainActivity, selectedLanguage + " language is selected",
                    Toast.LENGTH_LONG
                ).show()
            }
            dialogView.findViewById<View>(R.id.ivEnglish).setOnClickListener {
                dialog.dismiss()
                selectedLanguage = MlylmLanguage.ENGLISH
                MlylmPrefManager.getInstance(this@MlylmMainActivity)
                    .language = selectedLanguage
                Toast.makeText(
                    this@MlylmMainActivity, selectedLanguage + " language is selected",
                    Toast.LENGTH_LONG
                ).show()
            }
            // Closing keeps the current language but still shows the same confirmation toast.
            dialogView.findViewById<View>(R.id.ivClose).setOnClickListener {
                dialog.dismiss()
                Toast.makeText(
                    this@MlylmMainActivity, selectedLanguage + " language is selected",
                    Toast.LENGTH_LONG
                ).show()
            }
            dialog.show()
        }

        // Flips the stored sound flag. Turning it on plays the welcome sound at once; turning it
        // off stops and releases any player still held.
        btnSound.setOnClickListener {
            val isSoundOn = MlylmPrefManager.getInstance(this@MlylmMainActivity).sound
            if (!isSoundOn) {
                MlylmPrefManager.getInstance(this@MlylmMainActivity).sound = true
                mediaPlayer = MediaPlayer.create(this@MlylmMainActivity, R.raw.gk21welcome)
                mediaPlayer!!.isLooping = false
                mediaPlayer!!.start()
                btnSound.setImageResource(R.drawable.gk21sound)
            } else {
                MlylmPrefManager.getInstance(this@MlylmMainActivity).sound = false
                btnSound.setImageResource(R.drawable.gk21sound_off)
                // stop throws IllegalStateException when the player's state does not allow it. The
                // exception is only printed, because the flag is already saved as off.
                try {
                    mediaPlayer?.run {
                        isLooping = false
                        stop()
                        release()
                    }
                } catch (ex: IllegalStateException) {
                    ex.printStackTrace()
                }
            }
        }
        // Instantiate an InterstitialAd object.
        facebookInterstitialAd =
            InterstitialAd(this, MlylmAdsId.singleton.fbInterstitialAdId)
        startAppAd = StartAppAd(this)
        // Play order: a ready Google ad first, else a loaded Facebook ad, else StartApp. Each ad
        // starts the quiz from its close or failure callback. For example, if the Google load
        // failed and the Facebook load succeeded, the Facebook ad is shown and the quiz starts
        // from onInterstitialDismissed.
        btnPlayNow.setOnClickListener {
            // onComplete gets the connectivity result. False shows the internet sheet instead of
            // any ad or quiz.
            object : MlylmInternetConnection() {
                override fun onComplete(isNetworkAvailable: Boolean) {
                    if (isNetworkAvailable) {
                        if (googleInterstitialAd != null) {
                            // The callback is attached just before show, so that closing this ad
                            // starts the quiz.
                            googleInterstitialAd?.fullScreenContentCallback = object :
                                FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d(TAG, "Ad was dismissed.")
                                    startQuestionActivity()
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d(TAG, "Ad failed to show.")
                                    // A failed ad is dropped and handled as a closed one.
                                    googleInterstitialAd = null
                                    onAdDismissedFullScreenContent()
                                }

                                override fun onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    // The reference is cleared so the ad is not shown a second time.
                                    Log.d(TAG, "Ad showed fullscreen content.")
                                    googleInterstitialAd = null
                                }
                            }
                            googleInterstitialAd!!.show(this@MlylmMainActivity)
                        } else {
                            // A shown Facebook ad starts the quiz through the listener attached in
                            // loadFacebookInterstitial. isAdLoaded is false if that method never
                            // ran or its load failed.
                            if (facebookInterstitialAd!!.isAdLoaded) {
                                facebookInterstitialAd!!.show()
                            } else {
                                // Both adHidden and adNotDisplayed start the quiz, so the player
                                // reaches it whether or not StartApp has an ad to show.
                                startAppAd!!.showAd(object : AdDisplayListener {
                                    override fun adHidden(ad: com.startapp.sdk.adsbase.Ad) {
                                        startQuestionActivity()
                                    }

                                    override fun adDisplayed(ad: com.startapp.sdk.adsbase.Ad) {
                                        // Empty
                                    }

                                    override fun adClicked(ad: com.startapp.sdk.adsbase.Ad) {
                                        // Empty
                                    }

                                    override fun adNotDisplayed(ad: com.startapp.sdk.adsbase.Ad) {
                                        startQuestionActivity()
                                    }
                                })
                            }
                        }
                    } else {
                        val bottomSheetDialog: MlylmInternetBottomSheetDialog =
                            MlylmInternetBottomSheetDialog.getInstance()
                        // A non-cancelable sheet cannot be dismissed by a back press or a touch
                        // outside it.
                        bottomSheetDialog.isCancelable = false
                        bottomSheetDialog.show(
                            supportFragmentManager,
                            "Dialog"
                        )
                    }
                }
            }
        }

        // Plays the welcome sound on each creation while sound is enabled; onPause releases the
        // player.
        if (MlylmPrefManager.getInstance(this@MlylmMainActivity).sound) {
            mediaPlayer = MediaPlayer.create(this@MlylmMainActivity, R.raw.gk21welcome)
            mediaPlayer!!.isLooping = false
            mediaPlayer!!.start()
        }
        // Shares plain text holding the app name and a store link built from this app's package
        // name.
        btnShare.setOnClickListener {
            val message =
                "Download " + getString(R.string.app_name) + " App At:\nhttps://play.google.com/store/apps/details?id=" + packageName
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            share.putExtra(Intent.EXTRA_TEXT, message)
            startActivity(Intent.createChooser(share, "Share with"))
        }
        btnRateUs.setOnClickListener {
            // The market: URI needs a store app to handle it. Without one, startActivity throws
            // ActivityNotFoundException and the web page for the same package opens instead.
            try {
                (Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )).also { startActivity(it) }
            } catch (e1: ActivityNotFoundException) {
                (Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )).also { startActivity(it) }
            }
        }
        // This button shows the Play Games leaderboard. btnLeaderbord opens the in-app
        // MlylmLeaderboardActivity instead.
        btnAchivement.setOnClickListener {
            showLeaderboard()
        }
        btnLeaderbord.setOnClickListener {
            startActivity(
                Intent(
                    this@MlylmMainActivity,
                    MlylmLeaderboardActivity::class.java
                )
            )
        }

        // Preloads a Google ad so that one can be ready by the first Play tap. If this load fails,
        // the Facebook load starts.
        loadGoogleInterstitial()
    }

    /**
     * Checks connectivity first. When online, it requests a Google interstitial and stores it in
     * googleInterstitialAd; when offline, it shows the no-internet sheet. It runs from onCreate
     * and again from startQuestionActivity, so each quiz start requests the next ad.
     */
    private fun loadGoogleInterstitial() {
        object : MlylmInternetConnection() {
            override fun onComplete(isNetworkAvailable: Boolean) {
                if (isNetworkAvailable) {
                    var adRequest = AdRequest.Builder().build()
                    com.google.android.gms.ads.interstitial.InterstitialAd.load(
                        this@MlylmMainActivity,
                        MlylmAdsId.singleton.googleAdMobInterstitialId.toString(),
                        adRequest,
                        object : InterstitialAdLoadCallback() {
                            // A failed load leaves the field null, so the play handler skips the
                            // Google branch. Loading a Facebook ad here prepares the next
                            // fallback.
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                Log.d(TAG, adError.message)
                                googleInterstitialAd = null
                                loadFacebookInterstitial()
                            }

                            override fun onAdLoaded(newInterAd: com.google.android.gms.ads.interstitial.InterstitialAd) {

                                Log.d(TAG, "Ad was loaded.")
                                googleInterstitialAd = newInterAd
                            }
                        }
                    )
                } else {
                    val bottomSheetDialog: MlylmInternetBottomSheetDialog =
                        MlylmInternetBottomSheetDialog.getInstance()
                    bottomSheetDialog.isCancelable = false
                    bottomSheetDialog.show(
                        supportFragmentManager,
                        "Dialog"
                    )
                }
            }

        }
    }

    // Facebook Interstitial loading function.. If Admob will fail to load interstitial ad.
    internal fun loadFacebookInterstitial() {
        // Only onInterstitialDismissed moves the flow forward, by starting the quiz. Load errors
        // are only logged, so isAdLoaded stays false and the play handler falls through to
        // StartApp.
        val adListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Facebook Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Facebook Interstitial ad dismissed.")
                startQuestionActivity()
            }

            override fun onError(ad: Ad, adError: AdError) {
                Log.e(TAG, "Facebook Interstitial ad failed to load: " + adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                Log.d(TAG, "Facebook Interstitial ad is loaded and ready to be displayed!")
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.d(TAG, "Facebook Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d(TAG, "Facebook Interstitial ad impression logged!")
            }
        }

        // Each call attaches a new listener and starts a new load on the same ad object.
        facebookInterstitialAd!!.loadAd(
            facebookInterstitialAd!!.buildLoadAdConfig()
                .withAdListener(adListener)
                .build()
        )
    }


    /**
     * Called from every ad close or failure path. It first requests the next Google ad, then
     * launches MlylmQuestionActivity with the "Language" and "userName" extras under request code
     * 1234. The name dialog appears only while the stored name equals "Kbc Player"; once another
     * name is saved, later starts skip the dialog.
     */
    internal fun startQuestionActivity() {
        loadGoogleInterstitial()
        if (MlylmPrefManager.getInstance(this@MlylmMainActivity).userName ==
            "Kbc Player"
        ) {
            val alertDialogBuilder = AlertDialog.Builder(this@MlylmMainActivity)
            val inflater = this@MlylmMainActivity.layoutInflater
            val dialogView = inflater.inflate(R.layout.mlylmalert_dialog_input, null, true)
            alertDialogBuilder.setView(dialogView)
            val dialog: AlertDialog = alertDialogBuilder.create()
            val nameEditText = dialogView
                .findViewById<EditText>(R.id.etUserName)
            dialogView.findViewById<View>(R.id.positiveButton).setOnClickListener {
                // An empty field sets an error and leaves the dialog open. The length is checked
                // without trimming, so a single space has length 1 and is accepted as a name.
                if (nameEditText.text.toString().length == 0) {
                    nameEditText.error = "Empty name..."
                } else {
                    // The name is saved before the quiz starts, so the next start no longer
                    // matches the check string and skips this dialog.
                    MlylmPrefManager.getInstance(this@MlylmMainActivity)
                        .userName =
                        nameEditText.text.toString()
                    dialog.dismiss()
                    val intent =
                        Intent(this@MlylmMainActivity, MlylmQuestionActivity::class.java)
                    intent.putExtra("Language", selectedLanguage)
                    intent.putExtra("userName", nameEditText.text.toString())
                    startActivityForResult(intent, 1234)
                }
            }
            // Cancel closes the dialog without saving a name or starting the quiz.
            dialogView.findViewById<View>(R.id.negativeButton).setOnClickListener { dialog.dismiss() }
            // A touch outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } else {
            val intent =
                Intent(this@MlylmMainActivity, MlylmQuestionActivity::class.java)
            intent.putExtra("Language", selectedLanguage)
            intent.putExtra(
                "userName",
                MlylmPrefManager.getInstance(this@MlylmMainActivity).userName
            )
            startActivityForResult(intent, 1234)
        }
    }


    /**
     * Releases the player and sets the field to null, so the next sound creates a new player. If
     * stop throws, release and the null assignment are skipped, and the exception is ignored.
     */
    override fun onPause() {
        super.onPause()
        Log.e("MainActivity", "onPause: ")
        try {
            mediaPlayer?.run {
                isLooping = false
                stop()
                release()
                mediaPlayer = null
            }
        } catch (ex: IllegalStateException) {
        }
    }

    /**
     * Syncs the sound icon with the stored flag each time the screen returns to the front.
     */
    override fun onResume() {
        super.onResume()
        Log.e("MainActivity", "onResume: ")
        btnSound.setImageResource(if (MlylmPrefManager.getInstance(this@MlylmMainActivity).sound) R.drawable.gk21sound else R.drawable.gk21sound_off)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Until the rating flag is set, the back press shows the rating dialog instead of leaving this
     * screen.
     */
    override fun onBackPressed() {
        if (!MlylmPrefManager.getInstance(this@MlylmMainActivity).isRatingDoneByUser) {
            _showRatingDialog()
        } else {
            super.onBackPressed()
        }
    }

    private fun _showRatingDialog() {
        val builder = AlertDialog.Builder(this@MlylmMainActivity)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(
            "Thanks for using the application. If You Like " +
                    getString(R.string.app_name) +
                    " App Please Rate Us! Your feedback is important for us!"
        )
        // Rate Us sets the rating flag before opening the store, so the next back press leaves
        // normally. The market: URI falls back to a web URL when no app handles it.
        builder.setPositiveButton("Rate Us") { dialog, which ->
            MlylmPrefManager.getInstance(this@MlylmMainActivity)
                .setRatingDoneByUser()
            val marketUri = Uri.parse("market://details?id=$packageName")
            val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, marketUri)
            try {
                startActivity(myAppLinkToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "http://play.google.com/store/apps/details?id=$packageName"
                        )
                    )
                )
            }
            dialog.dismiss()
        }
        // Exit App finishes without setting the flag, so the rating dialog appears again at the
        // next back press after a later launch.
        builder.setNegativeButton(
            "Exit App"
        ) { dialog, which ->
            dialog.dismiss()
            finish()
        }
        builder.create()
        builder.show()
    }

    /**
     * Replays the welcome sound when the quiz returns RESULT_OK and sound is on. Other request
     * codes take no action here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("MainActivity", "onActivityResult: ")
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (MlylmPrefManager.getInstance(applicationContext).sound) {
                mediaPlayer = MediaPlayer.create(this@MlylmMainActivity, R.raw.gk21welcome)
                mediaPlayer!!.isLooping = false
                mediaPlayer!!.start()
            }
        }
    }

    /**
     * A null account starts sign-in. A signed-in account has its stored points submitted to the
     * leaderboard named by the string resource.
     */
    private fun updateUI(account: GoogleSignInAccount?) {
        Log.e(TAG, "updateUI()")
        if (account == null) {
            signIn()
        } else {
            // Submit the stored points to the leaderboard.
            Log.e(TAG, "getLeaderboardsClient")
            // Submits the points currently stored in preferences, each time onCreate finds a
            // signed-in account.
            Games.getLeaderboardsClient(this, account).submitScore(
                getString(R.string.leaderboard_id),
                MlylmPrefManager.getInstance(this).points
            )
        }
    }

    /**
     * Opens the Google sign-in screen for the client built in onCreate, under request code
     * RC_SIGN_IN.
     */
    private fun signIn() {
        Log.e(TAG, "signIn()")
        val signInIntent = mGoogleSignInClient!!.getSignInIntent()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Needs a signed-in account and starts sign-in without one. The leaderboard intent is fetched
     * asynchronously and launched on success; a failure is only printed.
     */
    private fun showLeaderboard() {
        Log.e(TAG, "showLeaderboard()")
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            Log.e(TAG, "showLeaderboard()" + " getLastSignedInAccount")
            Games.getLeaderboardsClient(
                this,
                Objects.requireNonNull<GoogleSignInAccount>(
                    GoogleSignIn.getLastSignedInAccount(
                        this
                    )
                )
            )
                .getLeaderboardIntent(getString(R.string.leaderboard_id))
                .addOnSuccessListener { intent ->
                    Log.e(TAG, "getLeaderboardsClient :: onSuccess")
                    startActivityForResult(intent, RC_LEADERBOARD_UI)
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "getLeaderboardsClient :: onFailure")
                    e.printStackTrace()
                }
        } else {
            signIn()
        }
    }

}
