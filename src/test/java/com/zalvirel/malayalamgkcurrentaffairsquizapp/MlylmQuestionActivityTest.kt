/*
 * Drives the quiz screen end to end under Robolectric. Each test builds the activity with a
 * language and player name, then waits until a question is shown and a Google interstitial is
 * ready. It then taps options, lifelines and dialog buttons and checks the prize text, the points
 * in the prefs, the Viewq column and the leaderboard rows in the SQLite database. All helpers
 * share the `screen` controller, which quiz() overwrites on every call, so pause, resume and
 * destroy act on the most recently built screen. setUp resets the host and sets a non-empty
 * interstitial id before any activity exists, because the Google ad class used here loads only for
 * a non-empty unit id.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.startapp.sdk.adsbase.StartAppSDK
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmAdsId
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmDBHelper
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmPrefManager
import com.zalvirel.malayalamgkcurrentaffairsquizapp.view.MlylmPhoneFriendView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MlylmQuestionActivityTest {

    @Before
    fun setUp() {
        MlylmHost.reset()
        MlylmAdsId.singleton.googleAdMobInterstitialId = "interstitial-standin"
    }

    /**
     * Holds only the latest quiz() controller; screens built earlier in the same test can no
     * longer be reached through it.
     */
    private var screen: org.robolectric.android.controller.ActivityController<MlylmQuestionActivity>? = null

    private fun quiz(language: String = "English"): MlylmQuestionActivity {
        val intent = Intent(MlylmHost.context(), MlylmQuestionActivity::class.java)
            .putExtra("Language", language).putExtra("userName", "Anu")
        screen = Robolectric.buildActivity(MlylmQuestionActivity::class.java, intent).setup()
        val quiz = screen!!.get()
        // Waits for both the question text and a loaded interstitial, so lifeline tests start with
        // an ad ready; the assert fails the test if until gives false.
        assertTrue(MlylmHost.until { quiz.tvQuestion.text.isNotEmpty() && quiz.googleInterstitialAd != null })
        return quiz
    }

    /**
     * Returns the host's current dialog only if it contains the given view, so one helper tells
     * the message, result, poll and call dialogs apart; otherwise it returns null.
     */
    private fun showing(id: Int): Dialog? = MlylmHost.dialog()?.takeIf { it.findViewById<View>(id) != null }

    private fun click(dialog: Dialog?, id: Int) {
        dialog!!.findViewById<View>(id).performClick()
        MlylmHost.idle(0)
    }

    /**
     * Maps an answer letter such as question.ans ("A" to "D") to its option row; any other letter
     * throws on the !!.
     */
    private fun option(quiz: MlylmQuestionActivity, letter: String) = mapOf(
        "A" to quiz.rlOptionA, "B" to quiz.rlOptionB, "C" to quiz.rlOptionC, "D" to quiz.rlOptionD)[letter]!!

    private fun wonPrice(): String {
        MlylmHost.until { showing(R.id.tvWonPrice) != null }
        return showing(R.id.tvWonPrice)!!.findViewById<TextView>(R.id.tvWonPrice).text.toString()
    }

    /**
     * Reads the Viewq flag of one row straight from the database; the language is used as the
     * table name, as in English or Malayalam.
     */
    private fun viewed(language: String, id: Int): Int =
        MlylmDBHelper(MlylmHost.context()).readableDatabase
            .rawQuery("SELECT Viewq FROM $language WHERE id = ?", arrayOf(id.toString()))
            .use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun questionLoadsAfterTheCountdownFromTheChosenLanguageAndIsMarkedSeen() {
        val english = quiz()
        assertEquals("₹ 1,000", english.tvPrice.text.toString())
        assertEquals(english.question.optionA, english.tvOptionA.text.toString())
        assertEquals(1, viewed("English", english.question.id))
        // The English table gives ASCII-only text (codes below 128), and the Malayalam table gives
        // text containing characters from the Malayalam Unicode block U+0D00 to U+0D7F.
        assertTrue(english.question.question!!.all { it.code < 128 })
        val malayalam = quiz("Malayalam")
        assertTrue(malayalam.tvQuestion.text.any { it in '\u0D00'..'\u0D7F' })
        assertEquals(1, viewed("Malayalam", malayalam.question.id))
    }

    @Test
    fun seenQuestionsAreSkippedUntilTheTableIsUsedUpThenReset() {
        val db = MlylmDBHelper(MlylmHost.context())
        // Reads and marks nine questions in a row; the nine ids must all differ, so a seen row is
        // not returned again while unseen ones remain.
        val ids = (1..9).map { db.getQuestion("English").also { q -> db.markQuestionRead(q.id, "English") }.id }
        assertEquals(9, ids.toSet().size)
        // A tenth read gives one of the nine ids, and the count below finds no row flagged 1; both
        // hold only if the English table has nine rows and all flags were cleared once they were
        // used up.
        assertTrue(db.getQuestion("English").id in ids)
        assertEquals(0, MlylmDBHelper(MlylmHost.context()).readableDatabase
            .rawQuery("SELECT COUNT(*) FROM English WHERE Viewq = 1", null).use { it.moveToFirst(); it.getInt(0) })
    }

    @Test
    fun rightAnswerRaisesStepAndPointsAndNextLoadsAnotherQuestion() {
        val quiz = quiz()
        val first = quiz.question.id
        // Tapping the right option opens a confirm dialog (tvMessage), and its positive button
        // commits the answer.
        option(quiz, quiz.question.ans!!).performClick()
        click(showing(R.id.tvMessage), R.id.positiveButton)
        MlylmHost.idle(3000)
        assertEquals(1, quiz.countQuestion)
        assertEquals(5, MlylmPrefManager.getInstance(quiz).points)
        click(showing(R.id.btnNext), R.id.btnNext)
        // After one right answer the step is 1, and the label shows the second prize, "₹ 2,000",
        // once the next question loads.
        assertTrue(MlylmHost.until { quiz.tvPrice.text.toString() == "₹ 2,000" })
        assertNotEquals(first, quiz.question.id)
    }

    @Test
    fun wrongAnswerShowsTheRightOptionGreenAndEndsTheGame() {
        val quiz = quiz()
        val right = quiz.question.ans!!
        // Picks the first letter that is not the answer, for example "B" when ans is "A".
        val wrong = listOf("A", "B", "C", "D").first { it != right }
        option(quiz, wrong).performClick()
        // While the confirm dialog is up, the options are disabled; cancelling enables all four
        // again, so the same wrong option can be tapped a second time.
        assertFalse(option(quiz, right).isEnabled)
        click(showing(R.id.tvMessage), R.id.negativeButton)
        assertTrue(listOf("A", "B", "C", "D").all { option(quiz, it).isEnabled })
        option(quiz, wrong).performClick()
        click(showing(R.id.tvMessage), R.id.positiveButton)
        MlylmHost.idle(2000)
        // The right option is painted with one of the two green drawables, the left-hand or the
        // right-hand one.
        assertTrue(shadowOf(option(quiz, right).background).createdFromResId in
            setOf(R.drawable.gk21left_green_option_button, R.drawable.gk21right_green_option_button))
        // A wrong answer at step 0 pays nothing and leaves the points at 0.
        assertEquals("₹ 0", wonPrice())
        assertEquals(0, MlylmPrefManager.getInstance(quiz).points)
    }

    @Test
    fun timerRunsThirtySecondsThenFortyFiveAndNoneAfterTheNinthAndPausesWithTheScreen() {
        quiz()
        // While paused, 60 s pass with no game over; after resume, 32 s are enough to end a step-0
        // game on time.
        screen!!.pause()
        MlylmHost.idle(60000)
        assertNull(showing(R.id.tvWonPrice))
        screen!!.resume()
        MlylmHost.idle(32000)
        assertEquals("₹ 0", wonPrice())
        // At step 4 there is no result at 40 s but there is one by 46 s; at step 9 there is still
        // none at 46 s.
        for ((step, seconds) in listOf(4 to 45, 9 to 0)) {
            val quiz = quiz()
            quiz.countQuestion = step
            // Setting countQuestion and then calling _LoadNewQuestion loads a question for that
            // step without answering the earlier ones.
            quiz._LoadNewQuestion()
            MlylmHost.until { quiz.tvQuestion.text.isNotEmpty() }
            MlylmHost.idle(40000)
            assertNull(showing(R.id.tvWonPrice))
            MlylmHost.idle(6000)
            assertEquals(seconds > 0, showing(R.id.tvWonPrice) != null)
        }
    }

    @Test
    fun timerDrawsRestartsAsOneCountdownAndOutlivesItsScreen() {
        val quiz = quiz()
        val timer = quiz.circleTimer
        // createBitmap throws for a zero size, so this also requires the timer view to be laid out
        // before it is drawn.
        timer.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(timer.width, timer.height, android.graphics.Bitmap.Config.ARGB_8888)))
        // Starts a 2-count timer twice, 500 ms apart; it is unfinished 1100 ms after the second
        // start and finished 2100 ms after it.
        repeat(2) {
            timer.setMaxCount(2)
            timer.startTimer(quiz)
            MlylmHost.idle(500)
        }
        MlylmHost.idle(600)
        assertFalse(timer.isFinished)
        MlylmHost.idle(1000)
        assertTrue(timer.isFinished)
        quiz()
        // Destroys a fresh screen, then advances 3 s; the test passes as long as nothing throws
        // once the activity is gone.
        screen!!.pause().stop().destroy()
        MlylmHost.idle(3000)
    }

    /**
     * A back press asks whether to quit; confirming shows the result dialog, whose prize text is
     * returned.
     */
    private fun quit(quiz: MlylmQuestionActivity): String {
        quiz.onBackPressed()
        click(showing(R.id.tvMessage), R.id.positiveButton)
        return wonPrice()
    }

    @Test
    fun quitPaysTheReachedPrizeAndUploadSavesTheRow() {
        val quiz = quiz()
        quiz.countQuestion = 6
        // Quitting at step 6 pays "₹ 40000", written without the thousands separator that the
        // price label uses.
        assertEquals("₹ 40000", quit(quiz))
        // Uploading finishes the screen with RESULT_OK and stores a single leaderboard row holding
        // the intent's userName, the prize, the language and isGameQuit true.
        click(showing(R.id.btnUploadScore), R.id.btnUploadScore)
        assertTrue(quiz.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).resultCode)
        val row = MlylmDBHelper(MlylmHost.context()).getLeaderbordUsersData().single()
        assertEquals(listOf("Anu", "40000", "English", "true"), listOf(row.userName, row.winPrice, row.language, row.isGameQuit.toString()))
        // createdAt is a two-digit/two-digit/four-digit date followed by a 12-hour time with AM or
        // PM.
        assertTrue(row.createdAt!!.matches(Regex("\\d\\d/\\d\\d/\\d{4} \\d{1,2}:\\d\\d [AP]M")))

        val menu = quiz()
        menu.ivQuitClick()
        // With the quit prompt opened from the menu icon, a pause and resume plus 40 s of idling
        // end no game, and cancelling the prompt ends none either.
        screen!!.pause().resume()
        MlylmHost.idle(40000)
        assertNull(showing(R.id.tvWonPrice))
        click(showing(R.id.tvMessage), R.id.negativeButton)
        assertNull(showing(R.id.tvWonPrice))
        // Leaving to the main menu instead finishes with RESULT_OK but adds no row, so only the
        // uploaded row remains.
        quit(menu)
        click(showing(R.id.btnMainMenu), R.id.btnMainMenu)
        assertTrue(menu.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(menu).resultCode)
        assertEquals(1, MlylmDBHelper(MlylmHost.context()).getLeaderbordUsersData().size)
    }

    private fun MlylmQuestionActivity.ivQuitClick() = findViewById<View>(R.id.ivQuite).performClick()

    @Test
    fun gameOverWithoutQuittingFallsToTheSafeLevel() {
        val quiz = quiz()
        // Without a quit, steps 0 and 3 pay 0 and steps 4, 9 and 17 pay 10000, 320000 and
        // 70000000, whereas quitting at step 6 paid 40000.
        for ((reached, paid) in listOf(0 to "0", 3 to "0", 4 to "10000", 9 to "320000", 17 to "70000000")) {
            quiz.countQuestion = reached
            quiz.gameOverDialog()
            assertEquals("₹ $paid", wonPrice())
            showing(R.id.tvWonPrice)!!.dismiss()
        }
        quiz.countQuestion = 9
        quiz.gameOverDialog()
        click(showing(R.id.btnUploadScore), R.id.btnUploadScore)
        val row = MlylmDBHelper(MlylmHost.context()).getLeaderbordUsersData().single()
        assertEquals("320000", row.winPrice)
        // A game over, as opposed to a quit, saves isGameQuit as false.
        assertFalse(row.isGameQuit)
    }

    /**
     * Taps a lifeline icon, waits for its confirm dialog, runs the optional hook just before
     * confirming, confirms, then advances 3.5 s.
     */
    private fun lifeline(quiz: MlylmQuestionActivity, icon: Int, beforeConfirm: () -> Unit = {}) {
        quiz.findViewById<View>(icon).performClick()
        MlylmHost.until { showing(R.id.tvMessage) != null }
        beforeConfirm()
        click(showing(R.id.tvMessage), R.id.positiveButton)
        MlylmHost.idle(3500)
    }

    @Test
    fun audiencePollAfterAnAdClosesOnceTheBarsSettle() {
        val quiz = quiz()
        lifeline(quiz, R.id.ivAudiencePoll)
        val poll = showing(R.id.audiencePoll)!!
        // After the 3.5 s the close button is already enabled, and the game has not ended
        // meanwhile.
        assertTrue(poll.findViewById<View>(R.id.ivClose).isEnabled)
        assertNull(showing(R.id.tvWonPrice))
        click(poll, R.id.ivClose)
        assertFalse(poll.isShowing)
        assertFalse(quiz.lifeLineAudiencePollAvailable)
    }

    @Test
    fun phoneAFriendAfterAnAdTellsTheAnswer() {
        // Set before the screen is built so that resources resolve at ldpi; the friend bitmap is
        // then 26 px wide.
        org.robolectric.RuntimeEnvironment.setQualifiers("ldpi")
        val quiz = quiz()
        lifeline(quiz, R.id.ivPhoneFriend)
        val call = showing(R.id.phoneFriendView)!!
        assertEquals(26, call.findViewById<MlylmPhoneFriendView>(R.id.phoneFriendView).userBitmap.width)
        MlylmHost.idle(6000)
        val right = mapOf("A" to quiz.question.optionA, "B" to quiz.question.optionB, "C" to quiz.question.optionC, "D" to quiz.question.optionD)
        // After 6 s the status names the right letter and that option's text, for example "Ans is
        // B : " followed by option B.
        assertEquals("Connected\nAns is ${quiz.question.ans} : ${right[quiz.question.ans]}", call.findViewById<TextView>(R.id.tvStatus).text.toString())
        click(call, R.id.ivClose)
        assertFalse(quiz.lifeLinePhoneFriendAvailable)
    }

    @Test
    fun fiftyFiftyAfterAnAdBlanksTwoWrongOptions() {
        val quiz = quiz()
        lifeline(quiz, R.id.ivFiftyFifty)
        val blanked = listOf("A", "B", "C", "D").filter { !option(quiz, it).isEnabled }
        assertEquals(2, blanked.size)
        // Exactly two options are disabled and show "-", and neither of them is the right answer.
        assertFalse(quiz.question.ans in blanked)
        val texts = mapOf("A" to quiz.tvOptionA, "B" to quiz.tvOptionB, "C" to quiz.tvOptionC, "D" to quiz.tvOptionD)
        assertEquals(listOf("-", "-"), blanked.map { texts[it]!!.text.toString() })
        assertFalse(quiz.lifeLineFiftyFiftyAvailable)
    }

    @Test
    fun switchAfterAnAdLoadsAnotherQuestionAtTheSameStep() {
        val quiz = quiz()
        val first = quiz.question.id
        lifeline(quiz, R.id.ivSwipe)
        assertTrue(MlylmHost.until { quiz.tvQuestion.text.isNotEmpty() })
        assertNotEquals(first, quiz.question.id)
        // A swap keeps the step at 0 and uses up the swap lifeline.
        assertEquals(0, quiz.countQuestion)
        assertFalse(quiz.lifeLineSwapAvailable)
    }

    @Test
    fun everyAdSourceGrantsTheLifelineAndNoAdSaysSo() {
        // With an empty Google id that ad cannot load, so the Facebook interstitial, which has a
        // non-empty placement id, must serve the lifeline.
        MlylmAdsId.singleton.googleAdMobInterstitialId = ""
        MlylmAdsId.singleton.fbInterstitialAdId = "fb-standin"
        val facebook = Robolectric.buildActivity(MlylmQuestionActivity::class.java,
            Intent(MlylmHost.context(), MlylmQuestionActivity::class.java).putExtra("Language", "English")).setup().get()
        MlylmHost.until { facebook.tvQuestion.text.isNotEmpty() && facebook.facebookInterstitialAd.isAdLoaded }
        lifeline(facebook, R.id.ivFiftyFifty)
        assertEquals(2, listOf("A", "B", "C", "D").count { !option(facebook, it).isEnabled })

        MlylmAdsId.singleton.fbInterstitialAdId = ""
        // With both ids empty, the StartApp id decides the outcome: a non-empty id still blanks
        // two options, and an empty id blanks none and shows the "Video not available" alert.
        for (startApp in listOf("startapp-standin", "")) {
            StartAppSDK.init(MlylmHost.context(), startApp, false)
            val quiz = Robolectric.buildActivity(MlylmQuestionActivity::class.java).setup().get()
            MlylmHost.until { quiz.tvQuestion.text.isNotEmpty() }
            lifeline(quiz, R.id.ivFiftyFifty)
            val blanked = listOf("A", "B", "C", "D").count { !option(quiz, it).isEnabled }
            assertEquals(if (startApp.isEmpty()) 0 else 2, blanked)
            val oops = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message?.toString()
            assertEquals(startApp.isEmpty(), oops == "Video not available, please try again after some time.")
        }
        // None of these paths ended the game.
        assertNull(showing(R.id.tvWonPrice))
    }

    @Test
    fun anAdThatFailsToShowStillGrantsTheLifelineOrEndsTheGame() {
        // Every lifeline is tried with an interstitial that was already shown, which then reports
        // a failure to show. The ad is either present when the icon is tapped or put back only
        // just before confirming.
        for (icon in listOf(R.id.ivAudiencePoll, R.id.ivPhoneFriend, R.id.ivFiftyFifty, R.id.ivSwipe)) for (foundAtConfirm in listOf(false, true)) {
            val quiz = quiz()
            val shown = quiz.googleInterstitialAd!!.also { it.show(quiz) }
            if (foundAtConfirm) quiz.googleInterstitialAd = null
            lifeline(quiz, icon) { quiz.googleInterstitialAd = shown }
            // In every case isFromLifeline is cleared and googleInterstitialAd no longer refers to
            // the spent instance.
            assertFalse(quiz.isFromLifeline)
            assertNotSame(shown, quiz.googleInterstitialAd)
        }
        val quiz = quiz()
        quiz.googleInterstitialAd!!.show(quiz)
        // A quit right after the ad is shown still reaches the result dialog, paying ₹ 0.
        assertEquals("₹ 0", quit(quiz))
    }

    @Test
    fun offlineLifelineShowsTheInternetSheet() {
        val quiz = quiz()
        // Going offline before tapping swap brings up the internet sheet and leaves the step at 0.
        MlylmHost.online(false)
        quiz.findViewById<View>(R.id.ivSwipe).performClick()
        MlylmHost.internetSheet(quiz)
        assertEquals(0, quiz.countQuestion)
    }

    @Test
    fun soundToggleAndPrizePanel() {
        val quiz = quiz()
        val sound = quiz.findViewById<ImageView>(R.id.ivSound)
        // Turning sound off saves false, swaps the icon to gk21sound_off and starts no player
        // during 3 s; turning it back on plays the beep within 2 s.
        sound.performClick()
        assertFalse(MlylmPrefManager.getInstance(quiz).sound)
        assertEquals(R.drawable.gk21sound_off, shadowOf(sound.drawable).createdFromResId)
        MlylmHost.players.clear()
        MlylmHost.idle(3000)
        assertTrue(MlylmHost.players.isEmpty())
        sound.performClick()
        assertTrue(MlylmPrefManager.getInstance(quiz).sound)
        MlylmHost.idle(2000)
        assertTrue(MlylmHost.playing(R.raw.gk21beep))

        assertFalse(quiz.priceListIsVisible)
        // Each tap on the prize label toggles the price panel, allowing 1.5 s each way; at step 2
        // the row at adapter position 2 carries the step highlight background.
        quiz.countQuestion = 2
        quiz.tvPrice.performClick()
        MlylmHost.idle(1500)
        assertTrue(quiz.priceListIsVisible)
        val rows = quiz.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rcvPriceList)
        val current = rows.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals(R.drawable.gk21step_wise_color, shadowOf(current.background).createdFromResId)
        quiz.tvPrice.performClick()
        MlylmHost.idle(1500)
        assertFalse(quiz.priceListIsVisible)
    }
}
