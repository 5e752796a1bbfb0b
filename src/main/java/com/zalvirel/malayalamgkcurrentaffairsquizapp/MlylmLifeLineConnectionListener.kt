/*
 * Runs the 50:50 lifeline once the base connection check reports whether the network is up, and
 * shows a bottom sheet when it is not. With network, a free lifeline removes two wrong options
 * straight away after the user confirms. Once the free lifeline is used, the user must watch an ad
 * first: a Google interstitial, then a Facebook interstitial, then a StartApp ad as the last
 * fallback. All state is shared through the owning MlylmQuestionActivity, including the
 * availability flag, the ad objects, isFromLifeline, the loading dialog and the circle timer, so
 * the activity must have these set up before this listener runs.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.zalvirel.malayalamgkcurrentaffairsquizapp.bottomsheet.MlylmInternetBottomSheetDialog
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmInternetConnection
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener

/**
 * Holds only the activity and reads or writes its views and fields directly, so it must run on the
 * activity's UI thread while the activity is alive.
 */
class MlylmLifeLineConnectionListener(private val activity: MlylmQuestionActivity) :
    MlylmInternetConnection() {
    /**
     * Override of the MlylmInternetConnection callback; every branch that keeps the question going
     * ends with the timer resumed or a lifeline applied.
     */
    override fun onComplete(isNetworkAvailable: Boolean) {
        if (isNetworkAvailable) {
            //Network Present.
            if (activity.lifeLineFiftyFiftyAvailable) {
                // The first lambda is the confirm action; the trailing lambda is the cancel
                // action, which only resumes the timer and leaves the free lifeline unused.
                activity.askForConfirmationDialog("Are You Sure You Want To Use 50:50 ?", View.OnClickListener { view: View? ->
                    val randomOption = (Math.random() * 3).toInt() + 1
                    // Each case disables two of the three wrong options and blanks their text,
                    // leaving the answer and one wrong option. For example, answer "A" with
                    // randomOption 2 disables B and D, so A and C stay. An answer outside "A" to
                    // "D" disables nothing, but the timer still resumes and the flag is still
                    // cleared.
                    when (activity.question.ans) {
                        "A" -> if (randomOption == 1) {
                            activity.rlOptionC.isEnabled = false
                            activity.tvOptionC.text = "-"
                            activity.rlOptionD.isEnabled = false
                            activity.tvOptionD.text = "-"
                        } else if (randomOption == 2) {
                            activity.rlOptionB.isEnabled = false
                            activity.tvOptionB.text = "-"
                            activity.rlOptionD.isEnabled = false
                            activity.tvOptionD.text = "-"
                        } else if (randomOption == 3) {
                            activity.rlOptionB.isEnabled = false
                            activity.tvOptionB.text = "-"
                            activity.rlOptionC.isEnabled = false
                            activity.tvOptionC.text = "-"
                        }
                        "B" -> if (randomOption == 1) {
                            activity.rlOptionC.isEnabled = false
                            activity.tvOptionC.text = "-"
                            activity.rlOptionD.isEnabled = false
                            activity.tvOptionD.text = "-"
                        } else if (randomOption == 2) {
                            activity.rlOptionA.isEnabled = false
                            activity.tvOptionA.text = "-"
                            activity.rlOptionD.isEnabled = false
                            activity.tvOptionD.text = "-"
                        } else if (randomOption == 3) {
                            activity.rlOptionA.isEnabled = false
                            activity.tvOptionA.text = "-"
                            activity.rlOptionC.isEnabled = false
                            activity.tvOptionC.text = "-"
                        }
                        "C" -> if (randomOption == 1) {
                            activity.rlOptionA.isEnabled = false
                            activity.tvOptionA.text = "-"
                            activity.rlOptionD.isEnabled = false
                            activity.tvOptionD.text = "-"
                        } else if (randomOption == 2) {
                            activity.rlOptionB.isEnabled = false
                            activity.tvOptionB.text = "-"
                            activity.rlOptionD.isEnabled = false
                            activity.tvOptionD.text = "-"
                        } else if (randomOption == 3) {
                            activity.rlOptionB.isEnabled = false
                            activity.tvOptionB.text = "-"
                            activity.rlOptionA.isEnabled = false
                            activity.tvOptionA.text = "-"
                        }
                        "D" -> if (randomOption == 1) {
                            activity.rlOptionC.isEnabled = false
                            activity.tvOptionC.text = "-"
                            activity.rlOptionA.isEnabled = false
                            activity.tvOptionA.text = "-"
                        } else if (randomOption == 2) {
                            activity.rlOptionB.isEnabled = false
                            activity.tvOptionB.text = "-"
                            activity.rlOptionA.isEnabled = false
                            activity.tvOptionA.text = "-"
                        } else if (randomOption == 3) {
                            activity.rlOptionB.isEnabled = false
                            activity.tvOptionB.text = "-"
                            activity.rlOptionC.isEnabled = false
                            activity.tvOptionC.text = "-"
                        }
                    }
                    // Runs after the options are blanked, so the player sees the reduced set as
                    // soon as the clock runs again.
                    activity.circleTimer.resumeTimer()
                    // Cleared after one use, so the next press of the lifeline goes through the ad
                    // path in the else branch.
                    activity.lifeLineFiftyFiftyAvailable = false
                }) { view: View? -> activity.circleTimer.resumeTimer() }
            } else {
                // Ad sources are tried in a fixed order: Google interstitial, then Facebook, then
                // the last branch.
                if (activity.googleInterstitialAd != null) {
                    // Offered only when a Google interstitial is already loaded at the moment the
                    // button is pressed.
                    activity.askForConfirmationDialogAd("Watch full video ads to use 50:50 life line, Are you sure ?", View.OnClickListener { view: View? ->
                        activity.isFromLifeline = true
                        if (activity.googleInterstitialAd != null) {
                            // The callback is attached before show() so that the dismiss, fail and
                            // shown events reach it.
                            activity.googleInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d(activity.TAG, "Ad was dismissed.")
                                    // The order is: activate the lifeline, load a fresh
                                    // interstitial (the reference is nulled once shown), then
                                    // apply the lifeline to the current question.
                                    if (activity.isFromLifeline) {
                                        activity.activateLifeLine()
                                        activity.loadGoogleInterstitial()
                                        activity.applyLifeLine()
                                    } else {
                                        activity.gameOverDialog()
                                    }
                                }

                                // Because this calls the dismiss handler directly, a failed show
                                // still grants the lifeline when isFromLifeline is true.
                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d(activity.TAG, "Ad failed to show.")
                                    // A failed ad is dropped and handled as a closed one.
                                    activity.googleInterstitialAd = null
                                    onAdDismissedFullScreenContent()
                                }

                                override fun onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    Log.d(activity.TAG, "Ad showed fullscreen content.")
                                    // Nulled once shown so the same interstitial is never shown
                                    // twice. The next one comes from loadGoogleInterstitial after
                                    // dismissal.
                                    activity.googleInterstitialAd = null
                                }
                            })
                        }
                        activity.googleInterstitialAd!!.show(activity)
                    }) { view: View? -> activity.circleTimer.resumeTimer() }
                } else if (activity.facebookInterstitialAd.isAdLoaded) {
                    // Used only when no Google ad is loaded but the Facebook interstitial reports
                    // isAdLoaded.
                    activity.askForConfirmationDialogAd("Watch full video ads to use 50:50 life line, Are you sure ?", View.OnClickListener { view: View? ->
                        val builder = AlertDialog.Builder(activity)
                        builder.setCancelable(false)
                        // A non-cancelable loading dialog is stored on the activity so the delayed
                        // task below can dismiss it.
                        builder.setView(R.layout.mlylmloading_dialog)
                        activity.adLoading = builder.create()
                        activity.adLoading!!.setCanceledOnTouchOutside(false)
                        activity.adLoading!!.setCancelable(false)
                        activity.adLoading!!.show()
                        // Waits 3000 ms on the main looper with the loading dialog visible before
                        // showing the Facebook ad. Nothing here grants the lifeline, so that has
                        // to happen in the activity's Facebook ad listener, which reads
                        // isFromLifeline.
                        Handler(Looper.getMainLooper()).postDelayed({
                            activity.adLoading!!.dismiss()
                            activity.isFromLifeline = true
                            activity.facebookInterstitialAd.show()
                        }, 3000)
                    }) { view: View? -> activity.circleTimer.resumeTimer() }
                } else {
                    // Fallback used when neither ad was ready at press time; the ad sources are
                    // checked again when the user confirms.
                    activity.askForConfirmationDialogAd("Watch full video ads to use 50:50 life line, Are you sure ?", View.OnClickListener {
                        Log.e(activity.TAG, "lifeLineEventListeners: 50: 50 Else Part")
                        val builder = AlertDialog.Builder(activity)
                        builder.setCancelable(false)
                        builder.setView(R.layout.mlylmloading_dialog)
                        // The loading dialog is created and shown, then dismissed a few lines
                        // below with no wait in between.
                        activity.adLoading = builder.create()
                        activity.adLoading!!.setCanceledOnTouchOutside(false)
                        activity.adLoading!!.setCancelable(false)
                        activity.adLoading!!.show()
                        Log.e(activity.TAG, "Facebook Rewarded Load Fail")
                        activity.adLoading!!.dismiss()
                        // Set before any ad is shown so that whichever listener handles the close
                        // takes the lifeline path.
                        activity.isFromLifeline = true
                        // Re-checked at confirm time because the outer check ran when the
                        // confirmation dialog opened. This callback matches the one in the first
                        // branch.
                        if (activity.googleInterstitialAd != null) {
                            activity.googleInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d(activity.TAG, "Ad was dismissed.")
                                    if (activity.isFromLifeline) {
                                        activity.activateLifeLine()
                                        activity.loadGoogleInterstitial()
                                        activity.applyLifeLine()
                                    } else {
                                        activity.gameOverDialog()
                                    }
                                }

                                // As in the first branch, a failed show counts as a close, so the
                                // lifeline is still granted.
                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d(activity.TAG, "Ad failed to show.")
                                    // A failed ad is dropped and handled as a closed one.
                                    activity.googleInterstitialAd = null
                                    onAdDismissedFullScreenContent()
                                }

                                override fun onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    Log.d(activity.TAG, "Ad showed fullscreen content.")
                                    activity.googleInterstitialAd = null
                                }
                            })
                        }
                        // Picks the first ready source at confirm time: Google, then Facebook,
                        // then StartApp.
                        if (activity.googleInterstitialAd != null) {
                            activity.googleInterstitialAd!!.show(activity)
                        } else if (activity.facebookInterstitialAd.isAdLoaded) {
                            activity.facebookInterstitialAd.show()
                        } else {
                            // Last fallback: the lifeline is granted only when the StartApp ad is
                            // hidden after being shown.
                            activity.startAppAd.showAd(object : AdDisplayListener {
                                override fun adHidden(ad: Ad) {
                                    // Same activate, reload, apply order as the Google dismissal,
                                    // so the app also tries to reload a Google interstitial for
                                    // the next time.
                                    activity.activateLifeLine()
                                    activity.loadGoogleInterstitial()
                                    activity.applyLifeLine()
                                }

                                // If no ad can be shown, a non-cancelable error dialog is shown.
                                // Its only button resumes the timer without granting the lifeline.
                                override fun adNotDisplayed(ad: Ad) {
                                    val builder = AlertDialog.Builder(activity)
                                    builder.setCancelable(false)
                                    builder.setTitle("Oops!")
                                    builder.setMessage("Video not available, please try again after some time.")
                                    builder.setNegativeButton("Dismiss") { dialog: DialogInterface, which: Int ->
                                        dialog.dismiss()
                                        activity.circleTimer.resumeTimer()
                                    }
                                    builder.show()
                                }

                                // Display and click events need no handling; only hide and
                                // not-displayed change the game state.
                                override fun adDisplayed(ad: Ad) {}
                                override fun adClicked(ad: Ad) {}
                            })
                        }
                    }) { view: View? -> activity.circleTimer.resumeTimer() }
                }
            }
        } else {
            // No network: a bottom sheet is shown that the user cannot dismiss by tapping outside
            // or pressing back, and the timer is not resumed here.
            val bottomSheetDialog = MlylmInternetBottomSheetDialog.getInstance()
            bottomSheetDialog.isCancelable = false
            // Shown through the activity's support fragment manager with the tag "Dialog".
            bottomSheetDialog.show(activity.supportFragmentManager, "Dialog")
        }
    }
}
