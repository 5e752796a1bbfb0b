/*
 * Runs once a network check reports its result: with a connection it passes the click on to the
 * wrapped next-question listener with the stored view, and without one it resets the circle timer
 * and shows a non-cancelable internet bottom sheet.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.view.View
import com.zalvirel.malayalamgkcurrentaffairsquizapp.bottomsheet.MlylmInternetBottomSheetDialog
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmInternetConnection

class NextQuestionInternetListener(private val nextListener: View.OnClickListener, private val view: View?, private val activity: MlylmQuestionActivity) : MlylmInternetConnection() {

    override fun onComplete(isNetworkAvailable: Boolean) {
        if (isNetworkAvailable)
            nextListener.onClick(view)
        else {
            activity.circleTimer.reset()
            val myBottomSheetFragment = MlylmInternetBottomSheetDialog.getInstance()
            myBottomSheetFragment.isCancelable = false
            myBottomSheetFragment.show(activity.supportFragmentManager, "Dialog")
        }
    }
}
