/*
 * Handles the result of a connectivity check made when the player asks for the Audience Poll
 * lifeline during a question. When offline, it shows a bottom sheet the player cannot cancel. When
 * online, a poll that is still free is offered through a confirmation dialog. Otherwise the poll
 * must be paid for by watching an ad, chosen in this order: a loaded Google interstitial, then a
 * loaded Facebook interstitial, then a click-time chain that ends in a StartApp ad. The
 * isFromLifeline flag is set just before an ad shows, so the dismiss callback knows to grant the
 * lifeline instead of showing the game over dialog. The trailing action given to each confirmation
 * dialog resumes circleTimer.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.app.AlertDialog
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

internal class LifeLineInternetListener(private val activity: MlylmQuestionActivity) : MlylmInternetConnection() {
    /**
     * isNetworkAvailable is the outcome of the check: true picks one of the lifeline paths below
     * and false picks the bottom sheet.
     */
    override fun onComplete(isNetworkAvailable: Boolean) {
        if (isNetworkAvailable) {
            // The free poll comes first. Its flag is cleared only inside the showAudiencePoll
            // callback, so declining the confirmation keeps the poll available.
            if (activity.lifeLineAudiencePollAvailable) {
                val positiveClick = View.OnClickListener {
                    activity.showAudiencePoll {
                        activity.lifeLineAudiencePollAvailable = false
                        activity.circleTimer.resumeTimer()
                    }
                }
                activity.askForConfirmationDialog("Are You Sure You Want To Use Audience Poll ?", positiveClick) { activity.circleTimer.resumeTimer() }
            } else {
                // This check is made when the prompt opens, and the click handler checks again
                // because onAdShowedFullScreenContent clears the field once an ad has been shown.
                if (activity.googleInterstitialAd != null) {
                    val positiveClick = View.OnClickListener {
                        // This must be true before show, or onAdDismissedFullScreenContent takes
                        // the gameOverDialog branch.
                        activity.isFromLifeline = true
                        if (activity.googleInterstitialAd != null) {
                            activity.googleInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    Log.d(activity.TAG, "Ad was dismissed.")
                                    if (activity.isFromLifeline) {
                                        // Granting the lifeline also asks for a fresh
                                        // interstitial, because the one just shown was set to null
                                        // when it appeared.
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
                                    // Clearing the field when the ad shows means a used ad is
                                    // never shown again. The next one comes only from
                                    // loadGoogleInterstitial.
                                    activity.googleInterstitialAd = null
                                }
                            }
                            // The !! relies on the null check just above, made on the same click.
                            activity.googleInterstitialAd!!.show(activity)
                        }
                    }
                    activity.askForConfirmationDialogAd("Watch full video ads to use Audience Poll life line, Are you sure ?", positiveClick) { activity.circleTimer.resumeTimer() }
                } else {
                    // Only isAdLoaded decides this branch.
                    if (activity.facebookInterstitialAd.isAdLoaded) {
                        val positiveClick = View.OnClickListener {
                            // The loading dialog cannot be cancelled by back or by an outside
                            // touch, so the player waits the full 3000 ms before the Facebook ad.
                            val builder = AlertDialog.Builder(activity)
                            builder.setCancelable(false)
                            builder.setView(R.layout.mlylmloading_dialog)

                            activity.adLoading = builder.create()
                            activity.adLoading!!.setCanceledOnTouchOutside(false)
                            activity.adLoading!!.setCancelable(false)
                            activity.adLoading!!.show()
                            Handler(Looper.getMainLooper()).postDelayed({
                                activity.adLoading!!.dismiss()
                                // The flag is set right before the Facebook ad shows, as on the
                                // Google path.
                                activity.isFromLifeline = true
                                activity.facebookInterstitialAd.show()
                            }, 3000)
                        }
                        activity.askForConfirmationDialogAd("Watch full video ads to use Audience Poll life line, Are you sure ?", positiveClick) { activity.circleTimer.resumeTimer() }
                    } else {
                        // This is reached when neither interstitial was ready at prompt time. The
                        // click handler checks again, because an ad may have loaded while the
                        // dialog was open.
                        val positiveClick = View.OnClickListener {
                            Log.e(activity.TAG, "lifeLineEventListeners: Audience Poll Else Part")
                            val builder = AlertDialog.Builder(activity)
                            builder.setCancelable(false)
                            builder.setView(R.layout.mlylmloading_dialog)

                            activity.adLoading = builder.create()
                            activity.adLoading!!.setCanceledOnTouchOutside(false)
                            activity.adLoading!!.setCancelable(false)
                            // The loading dialog is shown and dismissed at once here, with no
                            // delay, unlike the Facebook path.
                            activity.adLoading!!.show()
                            Log.e(activity.TAG, "Facebook Rewarded Load Fail")
                            activity.adLoading!!.dismiss()
                            activity.isFromLifeline = true

                            // If a Google ad has loaded since the prompt opened, it gets the same
                            // callback as on the first path, so dismissing it or failing to show
                            // it grants the lifeline.
                            if (activity.googleInterstitialAd != null) {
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
                                        activity.googleInterstitialAd = null
                                    }
                                }
                            }
                            // Click-time order: Google interstitial, then Facebook interstitial,
                            // then StartApp as the last resort.
                            if (activity.googleInterstitialAd != null) {
                                activity.googleInterstitialAd!!.show(activity)
                            } else if (activity.facebookInterstitialAd.isAdLoaded) {
                                activity.facebookInterstitialAd.show()
                            } else {
                                activity.startAppAd.showAd(object : AdDisplayListener {
                                    // StartApp grants the lifeline directly when its ad closes,
                                    // without checking isFromLifeline.
                                    override fun adHidden(ad: Ad) {
                                        activity.activateLifeLine()
                                        activity.loadGoogleInterstitial()
                                        activity.applyLifeLine()
                                    }

                                    override fun adDisplayed(ad: Ad) {
                                    }

                                    override fun adClicked(ad: Ad) {
                                    }

                                    // No lifeline is granted when StartApp cannot show an ad.
                                    // Dismissing the error only resumes circleTimer.
                                    override fun adNotDisplayed(ad: Ad) {
                                        val errorBuilder = AlertDialog.Builder(activity)
                                        errorBuilder.setCancelable(false)
                                        errorBuilder.setTitle("Oops!")
                                        errorBuilder.setMessage("Video not available, please try again after some time.")
                                        errorBuilder.setNegativeButton("Dismiss") { dialog, which ->
                                            dialog.dismiss()
                                            activity.circleTimer.resumeTimer()
                                        }
                                        errorBuilder.show()
                                    }
                                })
                            }
                        }
                        activity.askForConfirmationDialogAd("Watch full video ads to use Audience Poll life line, Are you sure ?", positiveClick) { activity.circleTimer.resumeTimer() }
                    }
                }
            }
        } else {
            // Offline: the sheet is made non-cancelable and shown with the tag "Dialog".
            // circleTimer is not resumed on this path.
            MlylmInternetBottomSheetDialog.getInstance().also { internetBottomSheetDialog ->
                internetBottomSheetDialog.isCancelable = false
                internetBottomSheetDialog.show(activity.supportFragmentManager, "Dialog")
            }
        }
    }
}
