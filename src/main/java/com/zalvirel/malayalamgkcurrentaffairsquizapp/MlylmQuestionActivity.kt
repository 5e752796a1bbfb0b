/*
 * Runs one quiz game in a prize-ladder format: questions come from MlylmDBHelper in the chosen
 * language, each is answered against a MlylmCircleTimer, and every correct answer moves
 * countQuestion one step up the 17-entry qPrice ladder. A chosen option passes through a
 * confirmation dialog and a 1.75 s blink animation, then leads either to a next-question dialog or
 * to onTimeEnd(). onTimeEnd() and a confirmed quit both go to _showAdOnClose(), which tries a
 * Google, then a Facebook, then a StartApp interstitial. The Google and Facebook dismissal
 * callbacks either grant and apply the pending lifeline, when isFromLifeline is true, or open
 * gameOverDialog(). gameOverDialog() shows the amount won and can store the result as a row
 * through dbHelper. The lifeline flags, countQuestion and question are shared across these
 * callbacks, and the lateinit views they touch are bound in initViews().
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.database.sqlite.SQLiteException
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.zalvirel.malayalamgkcurrentaffairsquizapp.adapter.MlylmPriceListAdapter
import com.zalvirel.malayalamgkcurrentaffairsquizapp.bottomsheet.MlylmInternetBottomSheetDialog
import com.zalvirel.malayalamgkcurrentaffairsquizapp.model.MlylmQuestion
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmAdsId
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmDBHelper
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmInternetConnection
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmLanguage
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmPrefManager
import com.zalvirel.malayalamgkcurrentaffairsquizapp.view.MlylmAudiencePoll
import com.zalvirel.malayalamgkcurrentaffairsquizapp.view.MlylmCircleTimer
import com.zalvirel.malayalamgkcurrentaffairsquizapp.view.MlylmPhoneFriendView
import com.zalvirel.malayalamgkcurrentaffairsquizapp.view.MlylmShapeListner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.games.Games
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements MlylmShapeListner. Its onTimeEnd() callback is also called directly after a wrong
 * answer and after the last ladder step, so all of these share one path into _showAdOnClose().
 */
class MlylmQuestionActivity : AppCompatActivity(), MlylmShapeListner {

    /**
     * Lifeline flags start false and mean the lifeline is granted but not yet used.
     * activateLifeLine() sets one to true, and applyLifeLine() acts only while it is true and sets
     * it back to false once used. gameOverDialog() stores them inverted: 1 for a flag that is
     * false and 0 for one that is still true.
     */
    internal var lifeLineAudiencePollAvailable = false
    internal var lifeLinePhoneFriendAvailable = false
    internal var lifeLineFiftyFiftyAvailable = false
    internal var lifeLineSwapAvailable = false

    private lateinit var activityRoot: ConstraintLayout
    private lateinit var rcvPriceList: RecyclerView
    private lateinit var priceListAdapter: MlylmPriceListAdapter
    /**
     * Prize ladder panel. Its translationX is 0 when it is shown and equals its own width when it
     * has slid out to the right; priceListIsVisible records which of the two it is moving to.
     */
    internal lateinit var rlPriceListContainer: RelativeLayout

    private lateinit var ivQuit: ImageView
    private lateinit var ivSound: ImageView
    internal lateinit var tvPrice: TextView

    private lateinit var ivAudiencePoll: ImageView
    private lateinit var ivPhoneFriend: ImageView

    private lateinit var ivSwap: ImageView
    private lateinit var ivFiftyFifty: ImageView

    internal lateinit var tvQuestion: TextView
    internal lateinit var tvOptionA: TextView
    internal lateinit var tvOptionB: TextView
    internal lateinit var tvOptionC: TextView
    internal lateinit var tvOptionD: TextView

    internal lateinit var rlOptionA: RelativeLayout
    internal lateinit var rlOptionB: RelativeLayout
    internal lateinit var rlOptionC: RelativeLayout
    internal lateinit var rlOptionD: RelativeLayout

    /**
     * Question countdown. The lifeline icons and the quit icon pause it before anything else runs,
     * and the later dialogs resume or reset it; onPause() and onResume() also drive it.
     */
    internal lateinit var circleTimer: MlylmCircleTimer

    /**
     * Single progress dialog shared by all showProgressDialog() calls. It stays null until the
     * first call, and hideProgressDialog() depends on that call having happened.
     */
    private var progressDialog: ProgressDialog? = null

    internal var adLoading: AlertDialog? = null

    /**
     * Index of the current question in qPrice, equal to the number of correct answers so far. It
     * is incremented only after a correct answer and decremented at the start of gameOverDialog(),
     * so at game over it points at the last prize actually won, or is -1 if there is none.
     */
    internal var countQuestion: Int = 0
    /**
     * Prize for each question as a plain integer, 17 entries in the same order as qPriceString.
     * _LoadNewQuestion() ends the game once countQuestion reaches qPrice.size, and
     * gameOverDialog() turns an index into the amount shown and stored; for example, index 6 is
     * 80000.
     */
    private val qPrice = intArrayOf(1000, 2000, 5000, 10000, 20000, 40000, 80000, 160000, 320000, 640000, 1250000, 2500000, 5000000, 10000000, 30000000, 50000000, 70000000)
    /**
     * Display labels for the ladder, handed to MlylmPriceListAdapter, with one label per qPrice
     * entry in the same order. Keep both arrays the same length and order, because an index into
     * one stands for the same step in the other.
     */
    internal val qPriceString: Array<String> = arrayOf(
            "₹ 1,000",
            "₹ 2,000",
            "₹ 5,000",
            "₹ 10,000",
            "₹ 20,000",
            "₹ 40,000",
            "₹ 80,000",
            "₹ 1,60,000",
            "₹ 3,20,000",
            "₹ 6,40,000",
            "₹ 12,50,000",
            "₹ 25 Lakh",
            "₹ 50 Lakh",
            "₹ 1 Crore",
            "₹ 3 Crore",
            "₹ 5 Crore",
            "₹ 7 Crore"
    )

    /**
     * Which lifeline icon was tapped: 1 audience poll, 2 phone a friend, 3 swap, 4 fifty-fifty.
     * activateLifeLine() and applyLifeLine() both read it after the ad.
     */
    private var lifeLineClickedPosition = -1

    /**
     * Set while the quit confirmation is open, so a second tap on the quit icon, or a back press
     * routed to it, neither stacks another dialog nor pauses the timer again.
     */
    private var closeDialogShowing = false

    /** True when onPause() paused a running timer, so onResume() knows to restart it. */
    private var timerPausedByScreen = false

    internal val TAG = "QuestionActivity"

    internal lateinit var startAppAd: StartAppAd

    internal var googleInterstitialAd: InterstitialAd? = null
    internal lateinit var facebookInterstitialAd: com.facebook.ads.InterstitialAd

    /**
     * Current question, assigned by _LoadNewQuestion(). Its ans field, compared against the
     * strings A to D, drives the answer check, fifty-fifty, phone a friend and the audience poll.
     * Reading it before the first load succeeds throws, because it is lateinit.
     */
    internal lateinit var question: MlylmQuestion

    /**
     * Reset to 1 just before QuestionStartCountdownTimer starts for each new question.
     */
    internal var countdownTick = 0
    /**
     * Becomes true only when the player confirms quitting, and nothing in this class sets it back
     * to false; it decides which branch gameOverDialog() takes.
     */
    private var isFromQuit: Boolean = false
    /**
     * When true, the next Google or Facebook ad dismissal grants and applies the pending lifeline
     * instead of ending the game. activateLifeLine() clears it first, so any later dismissal falls
     * back to gameOverDialog().
     */
    internal var isFromLifeline: Boolean = false
    /**
     * Starts true because initViews() slides the ladder in. The root touch listener and a tap on
     * tvPrice clear it when they slide the ladder out, and only tvPrice sets it again.
     */
    internal var priceListIsVisible = true
    internal lateinit var dbHelper: MlylmDBHelper
    /**
     * Question language, taken from the Language intent extra, or MlylmLanguage.ENGLISH when the
     * extra is absent. It selects questions in dbHelper.getQuestion() and is stored in the lan
     * column of a saved result.
     */
    internal var language: String = MlylmLanguage.ENGLISH
    /**
     * Null when the intent carries no userName extra; it is written to the name column exactly as
     * it is.
     */
    private var userName: String? = ""

    /**
     * Sets up the full-screen window, the ad objects, the views and the lifeline listeners, then
     * loads the first question. The order matters: initViews() binds the lateinit views that
     * lifeLineEventListeners() and _LoadNewQuestion() then use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView(), so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.mlylmactivity_question)

        //Keep Screen Always on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Created before the connection check below, because a failed Google load calls
        // loadFacebookInterstitial(), which reads this lateinit property.
        facebookInterstitialAd = com.facebook.ads.InterstitialAd(this, MlylmAdsId.singleton.fbInterstitialAdId)
        startAppAd = StartAppAd(this)

        activityRoot = findViewById(R.id.root)

        // While the ladder is shown, any touch that reaches the root slides the ladder out and
        // disables the root. A disabled view does not call its touch listener, so the root stops
        // reacting until tvPrice shows the ladder again and re-enables it.
        activityRoot.setOnTouchListener { _, _ ->
            if (priceListIsVisible) {
                // post() queues the slide on the UI thread, so the container's width is read when
                // the slide runs rather than in the middle of the touch event.
                rlPriceListContainer.post {
                    activityRoot.isEnabled = false
                    priceListIsVisible = false
                    rlPriceListContainer.animate().translationX(rlPriceListContainer.width.toFloat()).setDuration(1000).start()
                }
            }
            // Returning false reports the touch as not consumed by this listener, so the root's
            // normal touch handling still runs.
            false
        }

        language = intent.getStringExtra("Language") ?: MlylmLanguage.ENGLISH
        userName = intent.getStringExtra("userName")

        dbHelper = MlylmDBHelper(this)

        // Anonymous MlylmInternetConnection subclass. Its onComplete result decides whether the
        // first Google interstitial is requested or a non-cancelable offline bottom sheet is
        // shown.
        object : MlylmInternetConnection() {
            override fun onComplete(isNetworkAvailable: Boolean) {
                if (isNetworkAvailable) {
                    loadGoogleInterstitial()
                } else {
                    MlylmInternetBottomSheetDialog.getInstance().apply {
                        // A non-cancelable DialogFragment ignores back presses and outside taps,
                        // so the sheet closes only through its own controls.
                        isCancelable = false
                        show(supportFragmentManager, "Dialog")
                    }
                }
            }
        }

        initViews()

        lifeLineEventListeners()

        // Loads question index 0, which runs its own connection check before fetching from the
        // database.
        _LoadNewQuestion()
    }

    /**
     * Applies the lifeline stored in lifeLineClickedPosition once its flag has been granted.
     * Nothing happens if the flag is false, so a lifeline cannot be used twice.
     */
    internal fun applyLifeLine() {

        // Dispatches on the icon stored by lifeLineEventListeners(). Any other position, such as
        // the initial -1, does nothing.
        when (lifeLineClickedPosition) {
            1 -> {
                // The poll keeps the timer paused while its dialog is open, and the flag is
                // cleared only in the close callback, after which the timer resumes.
                if (lifeLineAudiencePollAvailable) {
                    circleTimer.pauseTimer()
                    showAudiencePoll(OnClickListener {
                        lifeLineAudiencePollAvailable = false
                        circleTimer.resumeTimer()
                    })
                }
            }
            2 -> {
                // Phone a friend likewise resumes the timer and uses up the lifeline only when its
                // dialog's close button is tapped.
                if (lifeLinePhoneFriendAvailable) {
                    circleTimer.pauseTimer()
                    _showPhoneFriendDialog(OnClickListener {
                        circleTimer.resumeTimer()
                        lifeLinePhoneFriendAvailable = false
                    })
                }
            }
            3 -> {
                if (lifeLineSwapAvailable) {
                    // Swap resets the timer and loads a fresh question. _LoadNewQuestion() clears
                    // the old texts and colours and re-enables all four options before fetching.
                    circleTimer.reset()
                    lifeLineSwapAvailable = false
                    _LoadNewQuestion()
                }
            }
            4 -> {
                // Fifty-fifty blanks two wrong options by disabling their layouts and replacing
                // their text with a dash; removeOldQuestionData() restores them when the next
                // question loads.
                if (lifeLineFiftyFiftyAvailable) {
                    // i is 1, 2 or 3 and picks which pair of wrong options is blanked. For example,
                    // with answer "A", i = 1 removes C and D, i = 2 removes B and D, and i = 3 B and C.
                    val i = (Math.random() * 3).toInt() + 1
                    // If ans is not one of A to D, no branch matches and no option is removed, but
                    // the timer still resumes and the flag is still cleared.
                    when (question.ans) {
                        "A" -> {
                            if (i == 1) {
                                rlOptionC.isEnabled = false
                                tvOptionC.text = "-"
                                rlOptionD.isEnabled = false
                                tvOptionD.text = "-"
                            } else if (i == 2) {
                                rlOptionB.isEnabled = false
                                tvOptionB.text = "-"
                                rlOptionD.isEnabled = false
                                tvOptionD.text = "-"
                            } else if (i == 3) {
                                rlOptionB.isEnabled = false
                                tvOptionB.text = "-"
                                rlOptionC.isEnabled = false
                                tvOptionC.text = "-"
                            }
                        }
                        "B" -> {
                            if (i == 1) {
                                rlOptionC.isEnabled = false
                                tvOptionC.text = "-"
                                rlOptionD.isEnabled = false
                                tvOptionD.text = "-"
                            } else if (i == 2) {
                                rlOptionA.isEnabled = false
                                tvOptionA.text = "-"
                                rlOptionD.isEnabled = false
                                tvOptionD.text = "-"
                            } else if (i == 3) {
                                rlOptionA.isEnabled = false
                                tvOptionA.text = "-"
                                rlOptionC.isEnabled = false
                                tvOptionC.text = "-"
                            }
                        }
                        "C" -> {
                            if (i == 1) {
                                rlOptionA.isEnabled = false
                                tvOptionA.text = "-"
                                rlOptionD.isEnabled = false
                                tvOptionD.text = "-"
                            } else if (i == 2) {
                                rlOptionB.isEnabled = false
                                tvOptionB.text = "-"
                                rlOptionD.isEnabled = false
                                tvOptionD.text = "-"
                            } else if (i == 3) {
                                rlOptionB.isEnabled = false
                                tvOptionB.text = "-"
                                rlOptionA.isEnabled = false
                                tvOptionA.text = "-"
                            }
                        }
                        "D" -> {
                            if (i == 1) {
                                rlOptionC.isEnabled = false
                                tvOptionC.text = "-"
                                rlOptionA.isEnabled = false
                                tvOptionA.text = "-"
                            } else if (i == 2) {
                                rlOptionB.isEnabled = false
                                tvOptionB.text = "-"
                                rlOptionA.isEnabled = false
                                tvOptionA.text = "-"
                            } else if (i == 3) {
                                rlOptionB.isEnabled = false
                                tvOptionB.text = "-"
                                rlOptionC.isEnabled = false
                                tvOptionC.text = "-"
                            }
                        }
                    }
                    // The timer paused by the icon tap resumes here, because this lifeline opens
                    // no dialog.
                    circleTimer.resumeTimer()
                    lifeLineFiftyFiftyAvailable = false
                }
            }
        }
    }

    /**
     * Each icon pauses the timer, records its position for activateLifeLine() and applyLifeLine(),
     * and passes the activity to its own listener object. The lifeline flag itself is set only
     * later, by activateLifeLine() in an ad dismissal callback.
     */
    private fun lifeLineEventListeners() {
        ivAudiencePoll.setOnClickListener {
            circleTimer.pauseTimer()
            lifeLineClickedPosition = 1
            LifeLineInternetListener(this@MlylmQuestionActivity)
        }
        ivFiftyFifty.setOnClickListener {
            circleTimer.pauseTimer()
            lifeLineClickedPosition = 4
            MlylmLifeLineConnectionListener(this@MlylmQuestionActivity)
        }
        ivSwap.setOnClickListener {
            circleTimer.pauseTimer()
            lifeLineClickedPosition = 3
            MlylmLifeLineInternetConnection(this@MlylmQuestionActivity)
        }
        ivPhoneFriend.setOnClickListener {
            circleTimer.pauseTimer()
            lifeLineClickedPosition = 2
            PhoneFriendInternetListener(this@MlylmQuestionActivity)
        }
    }

    /**
     * Marks the lifeline in lifeLineClickedPosition as available. Both ad dismissal callbacks call
     * this, then loadGoogleInterstitial(), then applyLifeLine(). The order matters, because
     * applyLifeLine() does nothing unless this flag is already true.
     */
    internal fun activateLifeLine() {
        isFromLifeline = false
        when (lifeLineClickedPosition) {
            1 -> lifeLineAudiencePollAvailable = true
            2 -> lifeLinePhoneFriendAvailable = true
            3 -> lifeLineSwapAvailable = true
            4 -> lifeLineFiftyFiftyAvailable = true
        }
    }

    /**
     * Requests a Google interstitial for the next ad break. On success the ad is kept in
     * googleInterstitialAd for _showAdOnClose(); on failure the field is cleared and a Facebook
     * interstitial is loaded instead.
     */
    internal fun loadGoogleInterstitial() {

        val adRequest = AdRequest.Builder().build()

        // The load is asynchronous, so googleInterstitialAd keeps its previous value until one of
        // the two callbacks below runs.
        InterstitialAd.load(this, MlylmAdsId.singleton.googleAdMobInterstitialId.toString(), adRequest, object : InterstitialAdLoadCallback() {

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.message)
                googleInterstitialAd = null
                loadFacebookInterstitial()
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(TAG, "Ad was loaded.")
                googleInterstitialAd = interstitialAd
            }
        })
    }

    /**
     * Loads a Facebook interstitial as the fallback when the Google load fails. Its listener
     * carries the same dismissal branching as the Google callback in _showAdOnClose(), because
     * _showAdOnClose() only calls show() on this ad.
     */
    private fun loadFacebookInterstitial() {

        val loadAdConfig = facebookInterstitialAd.buildLoadAdConfig()
                .withAdListener(object : com.facebook.ads.InterstitialAdListener {

                    override fun onInterstitialDisplayed(ad: Ad) {
                        // Interstitial displayed callback
                        Log.e(TAG, "Facebook Interstitial ad displayed.")
                    }

                    override fun onInterstitialDismissed(ad: Ad) {
                        // Interstitial dismissed callback
                        Log.e(TAG, "Facebook Interstitial ad dismissed.")
                        if (isFromLifeline) {
                            activateLifeLine()
                            loadGoogleInterstitial()
                            applyLifeLine()
                        } else {
                            gameOverDialog()
                        }
                    }

                    // Only logs. _showAdOnClose() uses this ad only when its isAdLoaded check
                    // passes, and otherwise moves on to StartApp.
                    override fun onError(ad: Ad, adError: AdError) {
                        // Ad error callback
                        Log.e(TAG, "Facebook Interstitial ad failed to load: " + adError.errorMessage)
                    }

                    override fun onAdLoaded(ad: Ad) {
                        // Interstitial ad is loaded and ready to be displayed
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
                })
                .build()

        // Load the interstitial ad
        facebookInterstitialAd.loadAd(loadAdConfig)
    }

    /**
     * Binds every view, wires the option, quit, sound and price handlers, slides the ladder in,
     * and finally clears the question texts. It must run before any handler or question load that
     * touches these lateinit views.
     */
    private fun initViews() {

        priceListAdapter = MlylmPriceListAdapter(qPriceString)

        rcvPriceList = findViewById(R.id.rcvPriceList)
        // The third argument reverses the layout, so the first qPriceString entry sits at the
        // bottom and the higher prizes stack upward.
        rcvPriceList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        rcvPriceList.adapter = priceListAdapter
        rlPriceListContainer = findViewById(R.id.rlPriceList)
        priceListIsVisible = true
        rlPriceListContainer.animate().translationX(0f).setDuration(1000).start()

        ivQuit = findViewById(R.id.ivQuite)
        ivSound = findViewById(R.id.ivSound)
        tvPrice = findViewById(R.id.tvPrice)

        ivAudiencePoll = findViewById(R.id.ivAudiencePoll)
        ivPhoneFriend = findViewById(R.id.ivPhoneFriend)

        circleTimer = findViewById(R.id.circleTimer)

        // At start, the timer sound and the icon follow the saved preference; the ivSound handler
        // keeps the preference, timer and icon in step afterwards.
        if (MlylmPrefManager.getInstance(this).sound) {
            circleTimer.setSoundOn()
            ivSound.setImageResource(R.drawable.gk21sound)
        } else {
            circleTimer.setSoundOff()
            ivSound.setImageResource(R.drawable.gk21sound_off)
        }

        ivSwap = findViewById(R.id.ivSwipe)
        ivFiftyFifty = findViewById(R.id.ivFiftyFifty)

        tvQuestion = findViewById(R.id.tvQuestion)

        rlOptionA = findViewById(R.id.rlOptionA)
        tvOptionA = findViewById(R.id.tvOptionA)
        rlOptionB = findViewById(R.id.rlOptionB)
        tvOptionB = findViewById(R.id.tvOptionB)
        rlOptionC = findViewById(R.id.rlOptionC)
        tvOptionC = findViewById(R.id.tvOptionC)
        rlOptionD = findViewById(R.id.rlOptionD)
        tvOptionD = findViewById(R.id.tvOptionD)

        // Tapping an option leaves only that option enabled while the confirmation is open.
        // Confirming pauses the timer and starts the answer animation, and cancelling re-enables
        // all four options; B, C and D below follow the same flow.
        rlOptionA.setOnClickListener {
            disableClick(true, it.id)
            askForConfirmationDialog(
                    "Are You Sure You Want To Select Option A ?",
                    OnClickListener {
                        circleTimer.pauseTimer()
                        selectOption("A")
                    },
                    OnClickListener { disableClick(false, 0) }
            )
        }

        rlOptionB.setOnClickListener {
            disableClick(true, it.id)
            askForConfirmationDialog(
                    "Are You Sure You Want To Select Option B ?",
                    OnClickListener {
                        circleTimer.pauseTimer()
                        selectOption("B")
                    },
                    OnClickListener { disableClick(false, 0) }
            )
        }

        rlOptionC.setOnClickListener {
            disableClick(true, it.id)
            askForConfirmationDialog(
                    "Are You Sure You Want To Select Option C ?",
                    OnClickListener {
                        circleTimer.pauseTimer()
                        selectOption("C")
                    },
                    OnClickListener { disableClick(false, 0) }
            )
        }

        rlOptionD.setOnClickListener {
            disableClick(true, it.id)
            askForConfirmationDialog(
                    "Are You Sure You Want To Select Option D ?",
                    OnClickListener {
                        circleTimer.pauseTimer()
                        selectOption("D")
                    },
                    OnClickListener { disableClick(false, 0) }
            )
        }

        // Quitting pauses the timer. Confirming sets isFromQuit, which makes gameOverDialog() pay
        // out the reached prize rather than the safe level.
        ivQuit.setOnClickListener {
            // closeDialogShowing blocks a second quit dialog, and both buttons clear it before
            // they act.
            if (!closeDialogShowing) {
                circleTimer.pauseTimer()
                closeDialogShowing = true
                askForConfirmationDialog(
                        "Are You Sure You Want To Exit Game ?",
                        OnClickListener {
                            isFromQuit = true
                            closeDialogShowing = false
                            // Confirming sends the game down the same ad path as a wrong answer.
                            // With isFromQuit now true, the ad's dismissal opens the quit branch
                            // of gameOverDialog().
                            circleTimer.reset()
                            _showAdOnClose()
                        },
                        OnClickListener {
                            closeDialogShowing = false
                            circleTimer.resumeTimer()
                        }
                )
            }
        }

        // Toggles the stored sound preference, the timer sound and the icon together. The
        // preference is read again on each tap, so it stays the only record of the current state.
        ivSound.setOnClickListener {
            if (MlylmPrefManager.getInstance(application).sound) {
                circleTimer.setSoundOff()
                MlylmPrefManager.getInstance(application).sound = false
                ivSound.setImageResource(R.drawable.gk21sound_off)
            } else {
                circleTimer.setSoundOn()
                MlylmPrefManager.getInstance(application).sound = true
                ivSound.setImageResource(R.drawable.gk21sound)
            }
        }

        // Toggles the ladder. Before showing it, the handler passes the current countQuestion to
        // the adapter through setCurrentQuestionPrice() and re-enables the root, so the root's
        // touch listener can hide the ladder again.
        tvPrice.setOnClickListener {
            if (priceListIsVisible) {
                rlPriceListContainer.post {
                    activityRoot.isEnabled = false
                    priceListIsVisible = false
                    rlPriceListContainer.animate().translationX(rlPriceListContainer.width.toFloat()).setDuration(1000).start()
                }
            } else {
                activityRoot.isEnabled = true
                priceListAdapter.setCurrentQuestionPrice(countQuestion)
                priceListIsVisible = true
                rlPriceListContainer.animate().translationX(0f).setDuration(1000).start()
            }
        }

        // Empties the texts and resets the option backgrounds and enabled states before the first
        // question arrives.
        removeOldQuestionData()
    }

    private fun selectOption(selectedOption: String) {
        runSelectionAnimation(selectedOption)
    }

    /**
     * Maps the letter to its animation. Any value other than A, B or C goes to option D.
     */
    private fun runSelectionAnimation(selectedOption: String) {

        Log.e(TAG, "runSelectionAnimation: --------")

        when (selectedOption) {
            "A" -> selectedOptionA()
            "B" -> selectedOptionB()
            "C" -> selectedOptionC()
            else -> selectedOptionD()
        }
    }

    /**
     * Blinks option A through red, plain and green in 250 ms steps, ending plain at 1750 ms, and
     * then shows the verdict. A correct answer turns A green and, 1000 ms later, counts the answer
     * and offers the next question. A wrong answer paints A red and the correct option green, then
     * calls onTimeEnd() 1000 ms later.
     */
    private fun selectedOptionA() {
        rlOptionA.setBackgroundResource(R.drawable.gk21left_red_option_button)
        // Looper.myLooper()!! needs a looper on the calling thread. These calls come from click
        // callbacks on the UI thread, so every step is posted to the UI thread's queue.
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionA.setBackgroundResource(R.drawable.gk21left_option_button)
        }, 250)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionA.setBackgroundResource(R.drawable.gk21left_green_option_button)
        }, 500)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionA.setBackgroundResource(R.drawable.gk21left_option_button)
        }, 750)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionA.setBackgroundResource(R.drawable.gk21left_red_option_button)
        }, 1000)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionA.setBackgroundResource(R.drawable.gk21left_option_button)
        }, 1250)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionA.setBackgroundResource(R.drawable.gk21left_green_option_button)
        }, 1500)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionA.setBackgroundResource(R.drawable.gk21left_option_button)
        }, 1750)
        // Posted after the 1750 ms reset with the same delay, so it runs after that reset on the
        // UI queue and its colour is the one that stays.
        Handler(Looper.myLooper()!!).postDelayed({
            if (question.ans == "A") {
                rlOptionA.setBackgroundResource(R.drawable.gk21left_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({
                    // A correct answer moves up one prize step and adds 5 points. For example, the
                    // first correct answer takes countQuestion from 0 to 1, so the next load plays
                    // for qPrice[1].
                    countQuestion++
                    MlylmPrefManager.getInstance(this).addPoint(5)
                    // The leaderboard receives the total stored points, and only when a Google
                    // account is signed in.
                    if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)!!)
                                .submitScore(getString(R.string.leaderboard_id),
                                        MlylmPrefManager.getInstance(this).points)
                    }
                    showNextQuestionDialog(OnClickListener { _LoadNewQuestion() })
                }, 1000)
            } else if (question.ans == "B") {
                // Options A and C use the left-side drawables and B and D the right-side ones, so
                // the correct option is painted with the green of its own side.
                rlOptionA.setBackgroundResource(R.drawable.gk21left_red_option_button)
                rlOptionB.setBackgroundResource(R.drawable.gk21right_green_option_button)
                // A wrong answer leaves countQuestion unchanged and ends the game through
                // onTimeEnd().
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            } else if (question.ans == "C") {
                rlOptionA.setBackgroundResource(R.drawable.gk21left_red_option_button)
                rlOptionC.setBackgroundResource(R.drawable.gk21left_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            } else {
                rlOptionA.setBackgroundResource(R.drawable.gk21left_red_option_button)
                rlOptionD.setBackgroundResource(R.drawable.gk21right_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            }
        }, 1750)
    }

    /**
     * Same timing and verdict as selectedOptionA(), using the right-side drawables for option B.
     */
    private fun selectedOptionB() {
        rlOptionB.setBackgroundResource(R.drawable.gk21right_red_option_button)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionB.setBackgroundResource(R.drawable.gk21right_option_button)
        }, 250)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionB.setBackgroundResource(R.drawable.gk21right_green_option_button)
        }, 500)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionB.setBackgroundResource(R.drawable.gk21right_option_button)
        }, 750)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionB.setBackgroundResource(R.drawable.gk21right_red_option_button)
        }, 1000)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionB.setBackgroundResource(R.drawable.gk21right_option_button)
        }, 1250)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionB.setBackgroundResource(R.drawable.gk21right_green_option_button)
        }, 1500)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionB.setBackgroundResource(R.drawable.gk21right_option_button)
        }, 1750)
        Handler(Looper.myLooper()!!).postDelayed({
            if (question.ans == "B") {
                rlOptionB.setBackgroundResource(R.drawable.gk21right_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({
                    countQuestion++
                    MlylmPrefManager.getInstance(this).addPoint(5)
                    if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)!!)
                                .submitScore(getString(R.string.leaderboard_id),
                                        MlylmPrefManager.getInstance(this).points)
                    }
                    showNextQuestionDialog(OnClickListener { _LoadNewQuestion() })
                }, 1000)
            } else if (question.ans == "A") {
                rlOptionB.setBackgroundResource(R.drawable.gk21right_red_option_button)
                rlOptionA.setBackgroundResource(R.drawable.gk21left_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            } else if (question.ans == "C") {
                rlOptionB.setBackgroundResource(R.drawable.gk21right_red_option_button)
                rlOptionC.setBackgroundResource(R.drawable.gk21left_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            } else {
                rlOptionB.setBackgroundResource(R.drawable.gk21right_red_option_button)
                rlOptionD.setBackgroundResource(R.drawable.gk21right_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            }
        }, 1750)
    }

    /**
     * Same as selectedOptionA() for option C, which also uses the left-side drawables.
     */
    private fun selectedOptionC() {
        rlOptionC.setBackgroundResource(R.drawable.gk21left_red_option_button)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionC.setBackgroundResource(R.drawable.gk21left_option_button)
        }, 250)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionC.setBackgroundResource(R.drawable.gk21left_green_option_button)
        }, 500)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionC.setBackgroundResource(R.drawable.gk21left_option_button)
        }, 750)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionC.setBackgroundResource(R.drawable.gk21left_red_option_button)
        }, 1000)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionC.setBackgroundResource(R.drawable.gk21left_option_button)
        }, 1250)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionC.setBackgroundResource(R.drawable.gk21left_green_option_button)
        }, 1500)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionC.setBackgroundResource(R.drawable.gk21left_option_button)
        }, 1750)
        Handler(Looper.myLooper()!!).postDelayed({
            if (question.ans == "C") {
                rlOptionC.setBackgroundResource(R.drawable.gk21left_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({
                    countQuestion++
                    MlylmPrefManager.getInstance(this).addPoint(5)
                    if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)!!)
                                .submitScore(getString(R.string.leaderboard_id),
                                        MlylmPrefManager.getInstance(this).points)
                    }
                    showNextQuestionDialog(OnClickListener { _LoadNewQuestion() })
                }, 1000)
            } else if (question.ans == "B") {
                rlOptionC.setBackgroundResource(R.drawable.gk21left_red_option_button)
                rlOptionB.setBackgroundResource(R.drawable.gk21right_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            } else if (question.ans == "A") {
                rlOptionC.setBackgroundResource(R.drawable.gk21left_red_option_button)
                rlOptionA.setBackgroundResource(R.drawable.gk21left_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            } else {
                rlOptionC.setBackgroundResource(R.drawable.gk21left_red_option_button)
                rlOptionD.setBackgroundResource(R.drawable.gk21right_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            }
        }, 1750)
    }

    /**
     * Same as selectedOptionB() for option D, with the right-side drawables.
     */
    private fun selectedOptionD() {
        rlOptionD.setBackgroundResource(R.drawable.gk21right_red_option_button)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionD.setBackgroundResource(R.drawable.gk21right_option_button)
        }, 250)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionD.setBackgroundResource(R.drawable.gk21right_green_option_button)
        }, 500)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionD.setBackgroundResource(R.drawable.gk21right_option_button)
        }, 750)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionD.setBackgroundResource(R.drawable.gk21right_red_option_button)
        }, 1000)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionD.setBackgroundResource(R.drawable.gk21right_option_button)
        }, 1250)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionD.setBackgroundResource(R.drawable.gk21right_green_option_button)
        }, 1500)
        Handler(Looper.myLooper()!!).postDelayed({
            rlOptionD.setBackgroundResource(R.drawable.gk21right_option_button)
        }, 1750)
        Handler(Looper.myLooper()!!).postDelayed({
            if (question.ans == "D") {
                rlOptionD.setBackgroundResource(R.drawable.gk21right_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({
                    countQuestion++
                    MlylmPrefManager.getInstance(this).addPoint(5)
                    if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)!!)
                                .submitScore(getString(R.string.leaderboard_id),
                                        MlylmPrefManager.getInstance(this).points)
                    }
                    showNextQuestionDialog(OnClickListener { _LoadNewQuestion() })
                }, 1000)
            } else if (question.ans == "B") {
                rlOptionD.setBackgroundResource(R.drawable.gk21right_red_option_button)
                rlOptionB.setBackgroundResource(R.drawable.gk21right_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            } else if (question.ans == "C") {
                rlOptionD.setBackgroundResource(R.drawable.gk21right_red_option_button)
                rlOptionC.setBackgroundResource(R.drawable.gk21left_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            } else {
                rlOptionD.setBackgroundResource(R.drawable.gk21right_red_option_button)
                rlOptionA.setBackgroundResource(R.drawable.gk21left_green_option_button)
                Handler(Looper.myLooper()!!).postDelayed({ onTimeEnd() }, 1000)
            }
        }, 1750)
    }

    /**
     * With disable true, only the option layout whose id is given stays enabled, and an id other
     * than the four option layouts changes nothing. With disable false the id is ignored and all
     * four are enabled, which is how removeOldQuestionData() re-enables options that a fifty-fifty
     * disabled.
     */
    private fun disableClick(disable: Boolean, id: Int) {

        if (disable) {
            when (id) {
                R.id.rlOptionA -> {
                    rlOptionA.isEnabled = true
                    rlOptionB.isEnabled = false
                    rlOptionC.isEnabled = false
                    rlOptionD.isEnabled = false
                }
                R.id.rlOptionB -> {
                    rlOptionA.isEnabled = false
                    rlOptionB.isEnabled = true
                    rlOptionC.isEnabled = false
                    rlOptionD.isEnabled = false
                }
                R.id.rlOptionC -> {
                    rlOptionA.isEnabled = false
                    rlOptionB.isEnabled = false
                    rlOptionC.isEnabled = true
                    rlOptionD.isEnabled = false
                }
                R.id.rlOptionD -> {
                    rlOptionA.isEnabled = false
                    rlOptionB.isEnabled = false
                    rlOptionC.isEnabled = false
                    rlOptionD.isEnabled = true
                }
            }
        } else {
            rlOptionA.isEnabled = true
            rlOptionB.isEnabled = true
            rlOptionC.isEnabled = true
            rlOptionD.isEnabled = true
        }
    }

    /**
     * Resets the board between questions: empties all texts, restores visibility and the plain
     * backgrounds in place of the red and green verdict colours, and re-enables the options.
     */
    private fun removeOldQuestionData() {
        tvQuestion.text = ""
        tvOptionA.text = ""
        tvOptionB.text = ""
        tvOptionC.text = ""
        tvOptionD.text = ""
        tvPrice.text = ""

        rlOptionA.visibility = View.VISIBLE
        rlOptionA.setBackgroundResource(R.drawable.gk21left_option_button)
        rlOptionB.visibility = View.VISIBLE
        rlOptionB.setBackgroundResource(R.drawable.gk21right_option_button)
        rlOptionC.visibility = View.VISIBLE
        rlOptionC.setBackgroundResource(R.drawable.gk21left_option_button)
        rlOptionD.visibility = View.VISIBLE
        rlOptionD.setBackgroundResource(R.drawable.gk21right_option_button)

        disableClick(false, 0)
    }

    /**
     * Clears the board and shows the progress dialog. With a connection, it sets the timer length,
     * checks for the end of the ladder and fetches a question before starting the start countdown.
     */
    internal fun _LoadNewQuestion() {

        removeOldQuestionData()

        showProgressDialog("Please wait a moment")

        object : MlylmInternetConnection() {
            override fun onComplete(isNetworkAvailable: Boolean) {
                if (isNetworkAvailable) {

                    // The first four questions (countQuestion 0 to 3) get a count of 30, and later
                    // ones get 45. For example, after four correct answers countQuestion is 4, so
                    // the fifth question uses 45.
                    if (countQuestion >= 4) {
                        circleTimer.setMaxCount(45)
                    } else {
                        circleTimer.setMaxCount(30)
                    }

                    // After all 17 correct answers countQuestion is 17, so no question is fetched
                    // and the game ends. gameOverDialog() then decrements it to 16 and awards
                    // qPrice[16], which is 70000000.
                    if (countQuestion >= qPrice.size) {
                        onTimeEnd()
                        return
                    }

                    // A database error and any other failure during the fetch are handled the same
                    // way: a toast is shown and the activity finishes.
                    try {
                        question = dbHelper.getQuestion(language)
                    } catch (e: SQLiteException) {
                        e.printStackTrace()
                        Toast.makeText(this@MlylmQuestionActivity, "Something Want Wrong... Please Contact App Developers", Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this@MlylmQuestionActivity, "Something Want Wrong... Please Contact App Developers", Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }

                    countdownTick = 1
                    // Reuses the same progress dialog with a new message. QuestionStartCountdownTimer
                    // then runs the start countdown.
                    showProgressDialog("Starting in 3 Seconds")
                    QuestionStartCountdownTimer(this@MlylmQuestionActivity).start()

                } else {
                    // Without a connection, the timer is reset and the non-cancelable offline
                    // sheet is shown in place of a question.
                    circleTimer.reset()

                    MlylmInternetBottomSheetDialog.getInstance().apply {
                        isCancelable = false
                        show(supportFragmentManager, "Dialog")
                    }
                }
            }
        }
    }

    /**
     * Plays the next-question sound only when sound is enabled. Each call creates its own
     * MediaPlayer and releases it in its completion listener.
     */
    internal fun playNextQuestionSound() {
        if (MlylmPrefManager.getInstance(this).sound) {
            val mediaPlayer = MediaPlayer.create(this, R.raw.gk21next_question)
            mediaPlayer.start()
            mediaPlayer.setOnCompletionListener { mediaPlayer.release() }
        }
    }

    /**
     * Builds a non-cancelable confirmation, so its two buttons are the only way to close it. Each
     * button dismisses the dialog before calling its listener, so a listener that opens another
     * dialog does not stack it on top of this one.
     */
    internal fun askForConfirmationDialog(message: String, positiveButton: OnClickListener, negativeButton:OnClickListener) {
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.mlylmalert_dialog_confirmation, null, true)
        dialogBuilder.setView(dialogView)

        dialogView.findViewById<TextView>(R.id.tvMessage).text = message

        val alertDialog = dialogBuilder.create()

        dialogView.findViewById<View>(R.id.positiveButton).setOnClickListener {
            alertDialog.dismiss()
            positiveButton.onClick(it)
        }

        dialogView.findViewById<View>(R.id.negativeButton).setOnClickListener {
            alertDialog.dismiss()
            negativeButton.onClick(it)
        }

        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Builds the same dialog as askForConfirmationDialog(), with the same layout, message and
     * button handling.
     */
    internal fun askForConfirmationDialogAd(message: String, positiveButton: OnClickListener, negativeButton:OnClickListener) {
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.mlylmalert_dialog_confirmation, null, true)
        dialogBuilder.setView(dialogView)

        dialogView.findViewById<TextView>(R.id.tvMessage).text = message

        val alertDialog = dialogBuilder.create()

        dialogView.findViewById<View>(R.id.positiveButton).setOnClickListener {
            alertDialog.dismiss()
            positiveButton.onClick(it)
        }

        dialogView.findViewById<View>(R.id.negativeButton).setOnClickListener {
            alertDialog.dismiss()
            negativeButton.onClick(it)
        }

        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Reuses one ProgressDialog. The first call creates and shows it; later calls change the
     * message and show the dialog again only if it was dismissed. For example, Starting in 3
     * Seconds replaces Please wait a moment on the dialog that is already open.
     */
    internal fun showProgressDialog(message: String) {
        val mProgressDialog: ProgressDialog? = progressDialog
        if (mProgressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setMessage(message)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        } else {
            if (mProgressDialog.isShowing) {
                mProgressDialog.setMessage(message)
            } else {
                mProgressDialog.setMessage(message)
                mProgressDialog.setCanceledOnTouchOutside(false)
                mProgressDialog.setCancelable(false)
                mProgressDialog.show()
            }
        }
    }

    /**
     * Requires showProgressDialog() to have run at least once, because progressDialog is null
     * until then and the !! would throw.
     */
    internal fun hideProgressDialog() {
        if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    private fun _runTest() {
        Handler(Looper.myLooper()!!).postDelayed({
            when (question.ans) {
                "A" -> rlOptionA.performClick()
                "B" -> rlOptionB.performClick()
                "C" -> rlOptionC.performClick()
                "D" -> rlOptionD.performClick()
            }
        }, 6000)
    }

    /**
     * Serves as the interface callback and as the end path for a wrong answer or a finished
     * ladder. It only starts the ad sequence; gameOverDialog() follows from the ad callbacks.
     */
    override fun onTimeEnd() {
        _showAdOnClose()
    }

    /**
     * Non-cancelable correct-answer dialog. Next dismisses it and passes the listener, the clicked
     * view and the activity to NextQuestionInternetListener; the listener given here loads the
     * next question.
     */
    private fun showNextQuestionDialog(listener: OnClickListener) {
        val builder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.mlylmalert_dialog_correct, null, true)
        builder.setView(dialogView)
        val dialog = builder.create()

        dialogView.findViewById<View>(R.id.btnNext).setOnClickListener {
            dialog.dismiss()
            NextQuestionInternetListener(listener, it, this)
        }

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        // Skipped when the activity is finishing, because this call can arrive from a delayed
        // handler after the player has left.
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * Phone-a-friend dialog whose close button stays disabled until the answer is revealed.
     * MlylmPhoneFriendView.start() receives the timer and a callback. The callback switches the
     * status to listening and, 500 ms later, shows the answer letter with its option text and
     * enables the close button.
     */
    internal fun _showPhoneFriendDialog(
            listener: OnClickListener) {
        val builder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.mlylmalert_dialog_joker, null, true)
        builder.setView(dialogView)
        val dialog = builder.create()

        dialogView.findViewById<TextView>(R.id.tvStatus).text = "Connecting..."

        dialogView.findViewById<MlylmPhoneFriendView>(R.id.phoneFriendView).start(OnClickListener {
            dialogView.findViewById<TextView>(R.id.tvStatus).text = "Connected\nListening Ans..."
            Handler(Looper.myLooper()!!).postDelayed({
                // If ans is not one of A to D, the listening text stays, but the close button is
                // still enabled below.
                when (question.ans) {
                    "A" -> dialogView.findViewById<TextView>(R.id.tvStatus).text = "Connected\nAns is " + question.ans + " : " + question.optionA
                    "B" -> dialogView.findViewById<TextView>(R.id.tvStatus).text = "Connected\nAns is " + question.ans + " : " + question.optionB
                    "C" -> dialogView.findViewById<TextView>(R.id.tvStatus).text = "Connected\nAns is " + question.ans + " : " + question.optionC
                    "D" -> dialogView.findViewById<TextView>(R.id.tvStatus).text = "Connected\nAns is " + question.ans + " : " + question.optionD
                }
                dialogView.findViewById<View>(R.id.ivClose).isEnabled = true
            }, 500)
        }, circleTimer)

        dialogView.findViewById<View>(R.id.ivClose).setOnClickListener {
            dialog.dismiss()
            listener.onClick(it)
        }
        // Disabled here, after its listener is set, so the player cannot close the dialog before
        // the reveal callback above has run.
        dialogView.findViewById<View>(R.id.ivClose).isEnabled = false

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window!!.setGravity(Gravity.CENTER_VERTICAL)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Audience poll dialog. The poll view receives the correct letter, the close view and the
     * timer. Close dismisses the dialog and runs the listener, which applyLifeLine() uses to use
     * up the lifeline and resume the timer.
     */
    internal fun showAudiencePoll(listener: OnClickListener) {
        val builder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.mlylmalert_dialog_audience_poll, null, true)
        builder.setView(dialogView)
        val dialog = builder.create()

        // Runs 100 ms later from the UI queue, which is after dialog.show() below has executed.
        Handler(Looper.myLooper()!!).postDelayed({
            // question.ans!! throws if the loaded question has no answer letter.
            dialogView.findViewById<MlylmAudiencePoll>(R.id.audiencePoll).startAudiencePollAnimation(
                    question.ans!!,
                    dialogView.findViewById(R.id.ivClose),
                    circleTimer)
        }, 100)

        dialogView.findViewById<View>(R.id.ivClose).setOnClickListener {
            dialog.dismiss()
            listener.onClick(it)
        }

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Shows one interstitial in order of preference: a loaded Google ad, else a loaded Facebook
     * ad, else a StartApp ad. The Google and Facebook dismissals branch on isFromLifeline, while
     * both StartApp callbacks go straight to gameOverDialog().
     */
    private fun _showAdOnClose() {

        if (googleInterstitialAd != null) {

            // The callback is attached just before each show, so isFromLifeline is read at
            // dismissal time rather than when the ad was loaded.
            googleInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {

                // Runs after the player closes the ad, and also through the failure path below. A
                // pending lifeline is granted and applied; otherwise the end dialog opens.
                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.")
                    if (isFromLifeline) {
                        activateLifeLine()
                        loadGoogleInterstitial()
                        applyLifeLine()
                    } else {
                        gameOverDialog()
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                    Log.d(TAG, "Ad failed to show.")
                    // A failed ad is dropped and handled as a closed one.
                    googleInterstitialAd = null
                    onAdDismissedFullScreenContent()
                }

                // Clearing the field once the ad is shown means the next ad break needs a new
                // load; the lifeline branch above requests one through loadGoogleInterstitial().
                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.")
                    googleInterstitialAd = null
                }
            }

            // show(this) hands control to the ad; the game continues only from the callbacks
            // above.
            googleInterstitialAd!!.show(this)

        } else if (facebookInterstitialAd.isAdLoaded) {
            // Dismissal of this ad is handled by the listener built in loadFacebookInterstitial().
            facebookInterstitialAd.show()
        } else {

            // Last fallback. Whether the ad is hidden or never displayed, the game-over dialog
            // follows.
            startAppAd.showAd(object : AdDisplayListener {
                override fun adHidden(ad: com.startapp.sdk.adsbase.Ad) {
                    gameOverDialog()
                }

                override fun adDisplayed(ad: com.startapp.sdk.adsbase.Ad) {
                }

                override fun adClicked(ad: com.startapp.sdk.adsbase.Ad) {
                }

                override fun adNotDisplayed(ad: com.startapp.sdk.adsbase.Ad) {
                    gameOverDialog()
                }
            })
        }
    }

    /**
     * Resets the timer, moves countQuestion back to the last prize won, and shows the end dialog
     * with the amount for the branch chosen by isFromQuit. Both buttons finish the activity with
     * RESULT_OK, and upload first stores a row through dbHelper.addUserData().
     */
    internal fun gameOverDialog() {

        circleTimer.reset()
        // countQuestion points at the question being played, so stepping back one gives the index
        // of the last prize won. Losing on the first question gives -1, and the amount shown is 0.
        countQuestion--

        if (isFromQuit) {

            val builder = AlertDialog.Builder(this)
            val dialogView = layoutInflater.inflate(R.layout.mlylmalert_dialog_end, null, true)
            builder.setView(dialogView)
            val dialog = builder.create()

            // Quitting on the fourth question with three correct answers gives countQuestion 3,
            // decremented to 2, so the text reads ₹ 5000 with no digit grouping. The extra
            // decrement keeps the index inside qPrice when countQuestion is still 17 or more.
            dialogView.findViewById<TextView>(R.id.tvWonPrice).text = "₹ " + if (countQuestion >= qPrice.size) {
                countQuestion--
                qPrice[countQuestion]
            } else
                if (countQuestion >= 0)
                    qPrice[countQuestion]
                else 0

            dialogView.findViewById<View>(R.id.btnMainMenu).setOnClickListener {
                dialog.dismiss()
                // Both buttons set RESULT_OK before finishing, so the caller gets the same result
                // whether or not a score was saved.
                setResult(Activity.RESULT_OK)
                finish()
            }

            dialogView.findViewById<View>(R.id.btnUploadScore).setOnClickListener {
                dialog.dismiss()

                val cv = ContentValues()
                cv.put("name", userName)
                // Repeats the index check from the displayed amount. Any decrement in that branch
                // has already run by the time this button is tapped, so the stored amount matches
                // the text.
                cv.put("winprice", if (countQuestion >= 0) qPrice[countQuestion] else 0)
                cv.put("audiencepoll", if (lifeLineAudiencePollAvailable) 0 else 1)
                cv.put("fiftyfifty", if (lifeLineFiftyFiftyAvailable) 0 else 1)
                cv.put("phonefriend", if (lifeLinePhoneFriendAvailable) 0 else 1)
                cv.put("swap", if (lifeLineSwapAvailable) 0 else 1)
                // gameQuite is set only in this quit branch; the other branch leaves it out of the
                // row.
                cv.put("gameQuite", 1)
                cv.put("lan", language)
                // Timestamp as day/month/year with a 12-hour clock and an AM/PM marker, formatted
                // in the device's default locale.
                cv.put("createdAt", SimpleDateFormat("dd/MM/yyyy h:mm a").format(Date(System.currentTimeMillis())))

                // Both outcomes only log, and the activity finishes either way.
                if (dbHelper.addUserData(cv)) {
                    Log.e(TAG, "onClick: UserData Inserted")
                } else {
                    Log.e(TAG, "onClick: UserData Inserted")
                }

                setResult(Activity.RESULT_OK)
                finish()
            }

            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)

            // Showing is skipped while finishing, and any exception from showing the dialog or
            // playing the sound is printed and swallowed.
            try {

                if (!isFinishing) {
                    dialog.show()
                }
                if (MlylmPrefManager.getInstance(this).sound) {
                    val mediaPlayer = MediaPlayer.create(this, R.raw.gk21coptionlock)
                    mediaPlayer.start()
                    mediaPlayer.setOnCompletionListener { mediaPlayer.release() }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {

            val builder = AlertDialog.Builder(this)
            val dialogView = layoutInflater.inflate(R.layout.mlylmalert_dialog_end, null, true)
            builder.setView(dialogView)
            val dialog = builder.create()

            // Outside a quit, the prize drops to a floor. The top prize 70000000 is kept, anything
            // from 320000 up becomes 320000, anything from 10000 up becomes 10000, and less
            // becomes 0. For example, a wrong answer on the eighth question leaves countQuestion
            // 7, decremented to 6; qPrice[6] is 80000, so 10000 is shown. At index 11, 2500000
            // gives 320000.
            dialogView.findViewById<TextView>(R.id.tvWonPrice).text = "₹ " + if (countQuestion >= 0) {
                var price = if (countQuestion >= 0) qPrice[countQuestion] else 0
                if (countQuestion >= 0) {
                    price = when {
                        qPrice[countQuestion] == 70000000 -> qPrice[countQuestion]
                        qPrice[countQuestion] >= 320000 -> 320000
                        qPrice[countQuestion] >= 10000 -> 10000
                        else -> 0
                    }
                }
                price
            } else 0

            dialogView.findViewById<View>(R.id.btnMainMenu).setOnClickListener {
                dialog.dismiss()
                setResult(Activity.RESULT_OK)
                finish()
            }

            dialogView.findViewById<View>(R.id.btnUploadScore).setOnClickListener {
                dialog.dismiss()

                val cv = ContentValues()
                cv.put("name", userName)
                // Same floor mapping as the displayed amount, so the stored winprice matches the
                // text.
                cv.put("winprice", if (countQuestion >= 0) {
                    when {
                        qPrice[countQuestion] == 70000000 -> qPrice[countQuestion]
                        qPrice[countQuestion] >= 320000 -> 320000
                        qPrice[countQuestion] >= 10000 -> 10000
                        else -> 0
                    }
                } else 0)
                cv.put("audiencepoll", if (lifeLineAudiencePollAvailable) 0 else 1)
                cv.put("fiftyfifty", if (lifeLineFiftyFiftyAvailable) 0 else 1)
                cv.put("phonefriend", if (lifeLinePhoneFriendAvailable) 0 else 1)
                cv.put("swap", if (lifeLineSwapAvailable) 0 else 1)
                cv.put("lan", language)
                cv.put("createdAt", SimpleDateFormat("dd/MM/yyyy h:mm a").format(Date(System.currentTimeMillis())))

                if (dbHelper.addUserData(cv)) {
                    Log.e(TAG, "onClick: UserData Inserted")
                } else {
                    Log.e(TAG, "onClick: UserData Inserted")
                }

                setResult(Activity.RESULT_OK)
                finish()
            }

            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)

            try {

                if (!isFinishing) {
                    dialog.show()
                }
                if (MlylmPrefManager.getInstance(this).sound) {
                    val mediaPlayer = MediaPlayer.create(this, R.raw.gk21coptionlock)
                    mediaPlayer.start()
                    mediaPlayer.setOnCompletionListener { mediaPlayer.release() }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only logs; no game state is written to the bundle, so a recreated activity runs onCreate()
     * again and starts from countQuestion 0.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        Log.e(TAG, "onSaveInstanceState")
    }

    /**
     * Back goes through the quit icon's handler, so it asks for confirmation and respects
     * closeDialogShowing.
     */
    override fun onBackPressed() {
        ivQuit.performClick()
    }

    override fun onPause() {
        // The timer stops whenever the activity is not in the foreground. onResume() restarts it
        // only if it was running, so a timer held by an open dialog stays paused.
        timerPausedByScreen = !circleTimer.isPaused
        circleTimer.pauseTimer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (timerPausedByScreen) circleTimer.resumeTimer()
    }
}
