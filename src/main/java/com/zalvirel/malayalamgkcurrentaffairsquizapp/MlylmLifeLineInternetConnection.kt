/*
 * Handles the result of a network check for the question-swap lifeline on the quiz screen. With a
 * connection and the free swap still unused, it asks for confirmation and loads a new question.
 * Once the free swap is spent, it offers an ad instead, trying a Google interstitial, then a
 * Facebook interstitial, then a StartApp ad, and grants the lifeline when the ad closes. Without a
 * connection it shows a bottom sheet the player cannot dismiss. All state it reads or changes
 * lives on the passed activity, and every "no" answer in a confirmation dialog resumes the circle
 * timer.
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
 * Keeps no state of its own: every flag, timer, ad object and dialog it touches belongs to the
 * wrapped activity.
 */
class MlylmLifeLineInternetConnection(private val questionActivity: MlylmQuestionActivity) :
    MlylmInternetConnection() {

    /**
     * Branches in a fixed order: connection first, then the free swap, then whichever ad is ready,
     * so a player with a free swap never sees an ad prompt.
     */
    override fun onComplete(isNetworkAvailable: Boolean) {

        if (isNetworkAvailable) {
            // The free swap is used before any ad path, and only when the flag is still true.
            if (questionActivity.lifeLineSwapAvailable) {
                questionActivity.askForConfirmationDialog("Are You Sure You Want To Use Switch the Question ?",
                    { v: View? ->
                        questionActivity.circleTimer.reset()
                        // Clearing the flag makes every later swap request in this activity go
                        // down the ad branches.
                        questionActivity.lifeLineSwapAvailable = false
                        questionActivity._LoadNewQuestion()
                    },
                    { v: View? -> questionActivity.circleTimer.resumeTimer() })
            } else {
                // A non-null Google interstitial means one is loaded, so it takes priority over
                // the other networks.
                if (questionActivity.googleInterstitialAd != null) {
                    questionActivity.askForConfirmationDialogAd("Watch full video ads to use Switch the Question life line, Are you sure ?",
                        { v: View? ->
                            questionActivity.isFromLifeline = true
                            // The callback is attached before show() is called, so the dismissal
                            // handler is in place for this display.
                            questionActivity.googleInterstitialAd?.setFullScreenContentCallback(object :
                                FullScreenContentCallback() {
                                override fun onAdShowedFullScreenContent() {
                                    Log.d(questionActivity.TAG, "Ad showed fullscreen content.")
                                    // The ad object is dropped once shown, so the same
                                    // interstitial is never shown twice; a fresh one is requested
                                    // on dismissal.
                                    questionActivity.googleInterstitialAd = null
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    Log.d(questionActivity.TAG, "Ad failed to show.")
                                    // A failed ad is dropped and handled as a closed one.
                                    questionActivity.googleInterstitialAd = null
                                    onAdDismissedFullScreenContent()
                                }

                                override fun onAdDismissedFullScreenContent() {
                                    Log.d(questionActivity.TAG, "Ad was dismissed.")
                                    // isFromLifeline is a flag shared with other uses of the same
                                    // ad: true grants the lifeline, false treats the dismissal as
                                    // the end of the game. It is not reset here.
                                    if (questionActivity.isFromLifeline) {
                                        // Order on close is activate, reload the Google ad, then
                                        // apply, so the next ad-gated swap can find a loaded
                                        // interstitial.
                                        questionActivity.activateLifeLine()
                                        questionActivity.loadGoogleInterstitial()
                                        questionActivity.applyLifeLine()
                                    } else {
                                        questionActivity.gameOverDialog()
                                    }
                                }
                            })
                            questionActivity.googleInterstitialAd!!.show(questionActivity)
                        },
                        { v: View? -> questionActivity.circleTimer.resumeTimer() })
                } else {

                    // Reached only when no Google ad was loaded; the Facebook ad must report
                    // itself loaded.
                    if (questionActivity.facebookInterstitialAd.isAdLoaded) {
                        questionActivity.askForConfirmationDialogAd("Watch full video ads to use Switch the Question life line, Are you sure ?",
                            { v: View? ->
                                val builder =
                                    AlertDialog.Builder(questionActivity)
                                builder.setCancelable(false)
                                builder.setView(R.layout.mlylmloading_dialog)
                                // The loading dialog is stored on the activity so the delayed task
                                // below can dismiss it.
                                questionActivity.adLoading = builder.create()
                                questionActivity.adLoading!!.setCanceledOnTouchOutside(false)
                                questionActivity.adLoading!!.setCancelable(false)
                                questionActivity.adLoading!!.show()
                                // Runs on the main looper after 3000 ms: the loader is closed, the
                                // shared flag is set, and only then is the Facebook ad shown.
                                Handler(Looper.getMainLooper()).postDelayed(
                                    {
                                        questionActivity.adLoading!!.dismiss()
                                        questionActivity.isFromLifeline = true
                                        questionActivity.facebookInterstitialAd.show()
                                    },
                                    3000
                                )
                            },
                            { v: View? -> questionActivity.circleTimer.resumeTimer() })
                    } else {
                        // Reached when neither the Google nor the Facebook ad was ready at check
                        // time; after confirmation the networks are checked again in the same
                        // order.
                        questionActivity.askForConfirmationDialogAd("Watch full video ads to use Switch the Question life line, Are you sure ?",
                            { v: View? ->
                                Log.e(
                                    questionActivity.TAG,
                                    "lifeLineEventListeners: Switch the Question Else Part"
                                )
                                val builder =
                                    AlertDialog.Builder(questionActivity)
                                builder.setCancelable(false)
                                builder.setView(R.layout.mlylmloading_dialog)
                                questionActivity.adLoading = builder.create()
                                questionActivity.adLoading!!.setCanceledOnTouchOutside(false)
                                questionActivity.adLoading!!.setCancelable(false)
                                questionActivity.adLoading!!.show()
                                Log.e(questionActivity.TAG, "Facebook Rewarded Load Fail")
                                questionActivity.adLoading!!.dismiss()
                                questionActivity.isFromLifeline = true
                                // The Google ad is checked again because it may have finished
                                // loading while the confirmation dialog was open.
                                if (questionActivity.googleInterstitialAd != null) {
                                    // Same callback as the first Google branch: drop the ad once
                                    // shown, treat a show failure as a dismissal, and grant the
                                    // lifeline or end the game depending on isFromLifeline.
                                    questionActivity.googleInterstitialAd?.setFullScreenContentCallback(
                                        object : FullScreenContentCallback() {
                                            override fun onAdShowedFullScreenContent() {
                                                Log.d(
                                                    questionActivity.TAG,
                                                    "Ad showed fullscreen content."
                                                )
                                                questionActivity.googleInterstitialAd = null
                                            }

                                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                                Log.d(questionActivity.TAG, "Ad failed to show.")
                                                // A failed ad is dropped and handled as a closed one.
                                                questionActivity.googleInterstitialAd = null
                                                onAdDismissedFullScreenContent()
                                            }

                                            override fun onAdDismissedFullScreenContent() {
                                                Log.d(
                                                    questionActivity.TAG,
                                                    "Ad was dismissed."
                                                )
                                                if (questionActivity.isFromLifeline) {
                                                    questionActivity.activateLifeLine()
                                                    questionActivity.loadGoogleInterstitial()
                                                    questionActivity.applyLifeLine()
                                                } else {
                                                    questionActivity.gameOverDialog()
                                                }
                                            }
                                        })
                                    questionActivity.googleInterstitialAd!!.show(questionActivity)
                                } else {
                                    // Second chance for the Facebook ad, shown directly here with
                                    // no loading delay.
                                    if (questionActivity.facebookInterstitialAd.isAdLoaded) {
                                        questionActivity.facebookInterstitialAd.show()
                                    } else {
                                        // StartApp is the last network tried; its listener decides
                                        // whether the lifeline is granted.
                                        questionActivity.startAppAd.showAd(object :
                                            AdDisplayListener {
                                            // Grants the lifeline in the same order as the Google
                                            // dismissal, but without checking isFromLifeline.
                                            override fun adHidden(ad: Ad) {
                                                questionActivity.activateLifeLine()
                                                questionActivity.loadGoogleInterstitial()
                                                questionActivity.applyLifeLine()
                                            }

                                            // When no StartApp ad can be shown, the player gets an
                                            // error instead of the lifeline.
                                            override fun adNotDisplayed(ad: Ad) {
                                                val errorBuilder =
                                                    AlertDialog.Builder(questionActivity)
                                                // The dialog cannot be cancelled, so the Dismiss
                                                // button is the only way out, and that button
                                                // resumes the timer.
                                                errorBuilder.setCancelable(false)
                                                errorBuilder.setTitle("Oops!")
                                                errorBuilder.setMessage("Video not available, please try again after some time.")
                                                errorBuilder.setNegativeButton("Dismiss") { dialog: DialogInterface, which: Int ->
                                                    dialog.dismiss()
                                                    questionActivity.circleTimer.resumeTimer()
                                                }
                                                errorBuilder.show()
                                            }

                                            // Display and click events need no action; only hidden
                                            // and not-displayed affect the game.
                                            override fun adDisplayed(ad: Ad) {}
                                            override fun adClicked(ad: Ad) {}
                                        })
                                    }
                                }
                            },
                            { v: View? -> questionActivity.circleTimer.resumeTimer() })
                    }
                }
            }
        } else {
            // Offline branch: none of the lifeline or ad logic runs, and the swap is not consumed.
            val bottomSheetDialog = MlylmInternetBottomSheetDialog.getInstance()
            // Non-cancelable, so back presses and outside taps cannot close the sheet.
            bottomSheetDialog.isCancelable = false
            bottomSheetDialog.show(
                questionActivity.supportFragmentManager,
                "Dialog"
            )
        }
    }
}
