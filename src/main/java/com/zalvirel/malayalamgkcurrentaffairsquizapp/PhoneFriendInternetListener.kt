/*
 * Handles the Phone-a-Friend lifeline once a network check reports its result. Offline, it shows a
 * non-cancelable internet bottom sheet. Online, it asks for confirmation and then either uses the
 * free lifeline or has the user watch an ad first, trying a Google interstitial, then a Facebook
 * interstitial, then a StartApp ad. All shared state lives on the activity: the lifeline flag, the
 * ad references, the loading dialog and isFromLifeline, which the Google dismissal handler reads
 * to choose between granting the lifeline and opening the game-over dialog. The second action of
 * each confirmation dialog only resumes the circle timer.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zalvirel.malayalamgkcurrentaffairsquizapp.bottomsheet.MlylmInternetBottomSheetDialog
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmInternetConnection
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener

class PhoneFriendInternetListener(private val activity: MlylmQuestionActivity) : MlylmInternetConnection() {

    override fun onComplete(isNetworkAvailable: Boolean) {
        // The branch is chosen from state read now, but the ad references are read again inside
        // the confirm lambdas, which run later.
        if (isNetworkAvailable) {
            // The free lifeline is used only while this flag is true. It is cleared inside the
            // callback given to _showPhoneFriendDialog, so it stays available if that callback
            // never runs.
            if (activity.lifeLinePhoneFriendAvailable) {
                activity.askForConfirmationDialog("Are You Sure You Want To Use Phone-a-Friend ?", {
                    activity._showPhoneFriendDialog {
                        activity.circleTimer.resumeTimer()
                        activity.lifeLinePhoneFriendAvailable = false
                    }
                }) {
                    activity.circleTimer.resumeTimer()
                }
            } else if (activity.googleInterstitialAd != null) {
                activity.askForConfirmationDialogAd("Watch full video ads to use Phone-a-Friend life line, Are you sure ?", {

                    // Set before the ad shows so the dismissal handler below takes the lifeline
                    // branch; when the flag is false, that handler opens the game-over dialog
                    // instead.
                    activity.isFromLifeline = true
                    // The callback is attached before show() at the end of this lambda, so the
                    // handlers are in place when the ad opens and closes.
                    activity.googleInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(activity.TAG, "Ad was dismissed.")
                            if (activity.isFromLifeline) {
                                // Grants the lifeline in this order: activate it, request a fresh
                                // Google interstitial because the shown one was cleared in
                                // onAdShowedFullScreenContent, then apply it to the current
                                // question.
                                activity.activateLifeLine()
                                activity.loadGoogleInterstitial()
                                activity.applyLifeLine()
                            } else {
                            activity.gameOverDialog()
                        }
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(activity.TAG, "Ad failed to show.")
                            // A failed ad is dropped and handled as a closed one.
                            activity.googleInterstitialAd = null
                            // Delegating to the dismissal handler means a failed show still grants
                            // the lifeline, since isFromLifeline was set to true before show().
                            onAdDismissedFullScreenContent()
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(activity.TAG, "Ad showed fullscreen content.")
                            // Set the ad reference to null so you don't show the ad a second time.
                            activity.googleInterstitialAd = null
                        }
                    }
                    activity.googleInterstitialAd!!.show(activity)
                }) { activity.circleTimer.resumeTimer() }
            } else {
                // Second ad option, used only when the Google ad is null and the Facebook
                // interstitial reports that it is loaded.
                if (activity.facebookInterstitialAd.isAdLoaded) {
                    activity.askForConfirmationDialogAd("Watch full video ads to use Phone-a-Friend life line, Are you sure ?", {
                        // A non-cancelable loading dialog, stored on the activity as adLoading,
                        // covers the wait before the ad.
                        val builder = AlertDialog.Builder(activity)
                        builder.setCancelable(false)
                        builder.setView(R.layout.mlylmloading_dialog)
                        activity.adLoading = builder.create()
                        activity.adLoading!!.setCanceledOnTouchOutside(false)
                        activity.adLoading!!.setCancelable(false)
                        activity.adLoading!!.show()

                        // After 3000 ms on the main thread, the loading dialog is closed, the flow
                        // is marked as lifeline-driven and the Facebook ad is shown.
                        Handler(Looper.getMainLooper()).postDelayed({

                            activity.adLoading!!.dismiss()

                            activity.isFromLifeline = true

                            activity.facebookInterstitialAd.show()
                        }, 3000)
                    }) {
                        activity.circleTimer.resumeTimer()
                    }
                } else {

                    // Last option, reached when no ad was ready at check time. After confirmation
                    // the networks are checked again in order: Google, then Facebook, then
                    // StartApp.
                    activity.askForConfirmationDialogAd("Watch full video ads to use Phone-a-Friend life line, Are you sure ?", {
                        Log.e(activity.TAG, "lifeLineEventListeners: Phone-a-Friend Else Part")

                        val builder = AlertDialog.Builder(activity)
                        builder.setCancelable(false)
                        builder.setView(R.layout.mlylmloading_dialog)
                        activity.adLoading = builder.create()
                        activity.adLoading!!.setCanceledOnTouchOutside(false)
                        activity.adLoading!!.setCancelable(false)
                        activity.adLoading!!.show()

                        Log.e(activity.TAG, "Facebook Rewarded Load Fail")
                        activity.adLoading!!.dismiss()
                        activity.isFromLifeline = true

                        if (activity.googleInterstitialAd != null) {
                            // Same handlers as the first Google branch: a dismissed or failed ad
                            // grants the lifeline while isFromLifeline is true, and otherwise
                            // opens the game-over dialog.
                            activity.googleInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    Log.d(activity.TAG, "Ad was dismissed.")
                                    if (activity.isFromLifeline) {
                                        activity.activateLifeLine()
                                        activity.loadGoogleInterstitial()
                                        activity.applyLifeLine()
                                    } else {
                                    activity.gameOverDialog()
                                }
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    Log.d(activity.TAG, "Ad failed to show.")
                                    // A failed ad is dropped and handled as a closed one.
                                    activity.googleInterstitialAd = null
                                    onAdDismissedFullScreenContent()
                                }

                                override fun onAdShowedFullScreenContent() {
                                    Log.d(activity.TAG, "Ad showed fullscreen content.")
                                    // Set the ad reference to null so you don't show the ad a second time.
                                    activity.googleInterstitialAd = null
                                }
                            }
                            activity.googleInterstitialAd!!.show(activity)
                        } else {
                            // Here the Facebook ad is shown at once, without the 3000 ms loading
                            // delay of the earlier Facebook branch.
                            if (activity.facebookInterstitialAd.isAdLoaded) {
                                activity.facebookInterstitialAd.show()
                            } else {
                                activity.startAppAd.showAd(object : AdDisplayListener {
                                    // StartApp grants the lifeline when its ad is hidden, using
                                    // the same three calls as the Google handler but without
                                    // checking isFromLifeline.
                                    override fun adHidden(ad: Ad) {
                                        activity.activateLifeLine()
                                        activity.loadGoogleInterstitial()
                                        activity.applyLifeLine()
                                    }

                                    // If StartApp cannot display an ad, a non-cancelable error
                                    // dialog appears, and its Dismiss button is what resumes the
                                    // timer.
                                    override fun adNotDisplayed(ad: Ad) {
                                        val errorBuilder = AlertDialog.Builder(activity)
                                        errorBuilder.setCancelable(false)
                                        errorBuilder.setTitle("Oops!")
                                        errorBuilder.setMessage("Video not available, please try again after some time.")
                                        errorBuilder.setNegativeButton("Dismiss") { dialog, _ ->
                                            dialog.dismiss()
                                            activity.circleTimer.resumeTimer()
                                        }
                                        errorBuilder.show()
                                    }

                                    override fun adClicked(ad: Ad) {}
                                    override fun adDisplayed(ad: Ad) {}
                                })
                            }
                        }

                    }) {
                        activity.circleTimer.resumeTimer()
                    }
                }
            }
        } else {
            // No connection: unlike the next-question listener, the timer is not reset here. The
            // bottom sheet is made non-cancelable, so a back press or an outside tap does not
            // close it.
            val myBottomSheetFragment = MlylmInternetBottomSheetDialog.getInstance()
            myBottomSheetFragment.isCancelable = false
            myBottomSheetFragment.show(activity.supportFragmentManager, "Dialog")
        }
    }
}
