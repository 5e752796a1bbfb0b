/*
 * Runs the lead-in before each question and then reveals the question. Each tick rewrites the
 * progress dialog text, and the next-question sound plays once. On finish it hides the dialog,
 * slides the price list off to the right, and starts circleTimer, or sets its max count to 0 from
 * the ninth question on. It then marks the question read in the database and fills in the
 * question, options and price text.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.os.CountDownTimer
import android.util.Log

/**
 * Three-second lead-in before a question, ticking every 1000 ms. countdownTick counts ticks and is
 * never reset here: the activity sets it before each start.
 */
class QuestionStartCountdownTimer(private val activity: MlylmQuestionActivity) : CountDownTimer(3000, 1000) {
    override fun onTick(millisUntilFinished: Long) {

        // With countdownTick starting at 0, the text reads 3, then 2, then 1 seconds as the
        // counter rises on each tick.
        activity.showProgressDialog("Starting in " + (3 - activity.countdownTick) + " Seconds")

        // The next-question sound plays once, on the tick where countdownTick reaches 2.
        if (activity.countdownTick == 2) {

            activity.playNextQuestionSound()

        }
        activity.countdownTick++

    }

    override fun onFinish() {
        activity.hideProgressDialog()

        // Posting waits until the container has a measured width. Translating by that width moves
        // the container fully off its right edge.
        activity.rlPriceListContainer.post {
            activity.priceListIsVisible = false
            activity.rlPriceListContainer.animate().translationX(activity.rlPriceListContainer.width.toFloat()).setDuration(1000).start()
        }

        // Questions numbered up to 8 get a running circleTimer. From the ninth question on, the
        // timer is not started.
        if (activity.countQuestion <= 8) {
            activity.circleTimer.startTimer(activity)
        } else {
            activity.circleTimer.setMaxCount(0)
        }


        if (activity.question != null) {
            val isUpdated = activity.dbHelper.markQuestionRead(activity.question.id, activity.language)
            if (isUpdated) {
                Log.e(activity.TAG, "loadQuation: question != null updateLast Question ::  success")
            } else {
                Log.e(activity.TAG, "loadQuation: question != null updateLast Question ::  fail")
            }
        }

        activity.question.prettyPrint()

        activity.tvQuestion.text = activity.question.question
        activity.tvOptionA.text = activity.question.optionA
        activity.tvOptionB.text = activity.question.optionB
        activity.tvOptionC.text = activity.question.optionC
        activity.tvOptionD.text = activity.question.optionD

        // The price shown is looked up by countQuestion, so qPriceString needs an entry at that
        // index.
        activity.tvPrice.text = activity.qPriceString[activity.countQuestion]

    }

}
