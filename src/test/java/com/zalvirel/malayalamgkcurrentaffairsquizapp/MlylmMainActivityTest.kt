/*
 * Exercises the main menu under Robolectric: sign-in and score submission, the language and sound
 * settings, the Play flow with its ad fallbacks and name dialog, the outbound links, the exit
 * rating prompt and the exit sheet. Building the menu starts a sign-in intent at once, so tests
 * that inspect later intents first drain it with nextStartedActivity. Most steps click a view, run
 * the main looper through MlylmHost, then read the next started intent, the latest dialog or the
 * saved preferences.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.startapp.sdk.adsbase.StartAppSDK
import com.zalvirel.malayalamgkcurrentaffairsquizapp.bottomsheet.MlylmBottomSheetDialog
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmAdsId
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmPrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MlylmMainActivityTest {
    private val store = "market://details?id=com.zalvirel.malayalamgkcurrentaffairsquizapp"

    @Before
    fun setUp() {
        MlylmHost.reset()
        // Gives every ad network an id so each interstitial can load. Single tests blank these ids
        // to force the fallbacks.
        MlylmAdsId.singleton.googleAdMobInterstitialId = "interstitial-standin"
        MlylmAdsId.singleton.fbInterstitialAdId = "fb-standin"
        StartAppSDK.init(MlylmHost.context(), "startapp-standin", false)
    }

    private fun menu(): MlylmMainActivity = Robolectric.buildActivity(MlylmMainActivity::class.java).setup().get()

    /**
     * Idling for 0 ms runs tasks that are already due. Reading nextStartedActivity consumes the
     * intent, so each call sees only what its own click started.
     */
    private fun click(activity: Activity, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        MlylmHost.idle(0)
        return shadowOf(activity).nextStartedActivity
    }

    private fun prefs() = MlylmPrefManager.getInstance(MlylmHost.context())

    @Test
    fun signedOutAsksForSignInAndSignedInSubmitsTheStoredPoints() {
        val signedOut = menu()
        // While signed out, creating the menu starts sign-in by itself, and the achievements
        // button starts it again.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(signedOut).nextStartedActivity.action)
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", click(signedOut, R.id.btnAchivement)!!.action)

        GoogleSignIn.completeSignIn(MlylmHost.context(), "player@example.com")
        // The 15 points stored before the signed-in menu is built are submitted during its
        // creation, under the leaderboard key joined with the account.
        prefs().addPoint(15)
        val signedIn = menu()
        val scores = MlylmHost.context().getSharedPreferences("standin_games", 0)
        assertEquals(15, scores.getInt("leaderboard_gk_quiz/player@example.com", 0))
        signedIn.findViewById<View>(R.id.btnAchivement).performClick()
        // The leaderboard intent is started later, so the looper runs until one is queued.
        MlylmHost.until { shadowOf(signedIn).peekNextStartedActivity() != null }
        assertEquals("leaderboard_gk_quiz", shadowOf(signedIn).nextStartedActivity.getStringExtra("leaderboardId"))
    }

    @Test
    fun languageDialogSavesTheChoiceAndSaysIt() {
        val main = menu()
        // The button labelled Hindi saves Malayalam. Closing keeps the previous choice, English,
        // but still closes the dialog and shows the toast.
        for ((button, language) in listOf(R.id.ivHindi to "Malayalam", R.id.ivEnglish to "English", R.id.ivClose to "English")) {
            main.findViewById<View>(R.id.btnLanguage).performClick()
            val dialog = MlylmHost.dialog()!!
            dialog.findViewById<View>(button).performClick()
            assertFalse(dialog.isShowing)
            assertEquals(language, prefs().language)
            assertEquals("$language language is selected", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun soundToggleSavesTheChoiceSwapsTheIconAndWelcomes() {
        val main = menu()
        // Sound is on after reset, so the menu plays the welcome when it starts.
        assertTrue(MlylmHost.playing(R.raw.gk21welcome))
        val icon = main.findViewById<ImageView>(R.id.btnSound)
        icon.performClick()
        assertFalse(prefs().sound)
        assertEquals(R.drawable.gk21sound_off, shadowOf(icon.drawable).createdFromResId)
        // Clears the recorded players so that playing() can only see a player made by the second
        // toggle.
        MlylmHost.players.clear()
        icon.performClick()
        assertTrue(prefs().sound)
        assertEquals(R.drawable.gk21sound, shadowOf(icon.drawable).createdFromResId)
        assertTrue(MlylmHost.playing(R.raw.gk21welcome))
    }

    /**
     * Waits for either outcome of Play, a started screen or a dialog, and returns null when only
     * the dialog appeared.
     */
    private fun play(main: MlylmMainActivity): Intent? {
        main.findViewById<View>(R.id.btnPlay).performClick()
        MlylmHost.until { shadowOf(main).peekNextStartedActivity() != null || MlylmHost.dialog() != null }
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun playShowsAnAdThenAsksTheNameOnceAndStartsTheQuiz() {
        val main = menu()
        // Discards the sign-in intent started at creation.
        shadowOf(main).nextStartedActivity
        MlylmHost.until { main.googleInterstitialAd != null }
        // With no saved name, Play starts nothing and opens the name dialog instead.
        assertEquals(null, play(main))
        val dialog = MlylmHost.dialog()!!
        dialog.findViewById<View>(R.id.positiveButton).performClick()
        // An empty name only sets an error on the field.
        assertEquals("Empty name...", dialog.findViewById<EditText>(R.id.etUserName).error)
        dialog.findViewById<EditText>(R.id.etUserName).setText("Anu")
        dialog.findViewById<View>(R.id.positiveButton).performClick()
        val quiz = shadowOf(main).nextStartedActivity
        assertEquals(MlylmQuestionActivity::class.java.name, quiz.component!!.className)
        assertEquals("Anu", quiz.getStringExtra("userName"))
        // The language is Malayalam because nothing else was chosen in this test.
        assertEquals("Malayalam", quiz.getStringExtra("Language"))
        assertEquals("Anu", prefs().userName)

        // The shown interstitial is used up, so the test waits for the next one. With the name now
        // saved, Play goes straight to the quiz.
        MlylmHost.until { main.googleInterstitialAd != null }
        assertEquals("Anu", play(main)!!.getStringExtra("userName"))
    }

    @Test
    fun playFallsBackToFacebookThenStartAppAndStillStartsTheQuiz() {
        // The saved name keeps the name dialog out of every case below.
        prefs().userName = "Anu"
        val shownBefore = menu()
        shadowOf(shownBefore).nextStartedActivity
        MlylmHost.until { shownBefore.googleInterstitialAd != null }
        // The loaded interstitial is shown beforehand, and Play must still start the quiz.
        shownBefore.googleInterstitialAd!!.show(shownBefore)
        assertEquals(MlylmQuestionActivity::class.java.name, play(shownBefore)!!.component!!.className)

        // A blank Google id leaves Facebook as the ad that loads.
        MlylmAdsId.singleton.googleAdMobInterstitialId = ""
        val facebook = menu()
        shadowOf(facebook).nextStartedActivity
        MlylmHost.until { facebook.facebookInterstitialAd!!.isAdLoaded }
        assertEquals(MlylmQuestionActivity::class.java.name, play(facebook)!!.component!!.className)

        MlylmAdsId.singleton.fbInterstitialAdId = ""
        // With the Facebook id blanked too, StartApp is tried once with an id and once with a
        // blank one. Play reaches the quiz either way.
        for (startApp in listOf("startapp-standin", "")) {
            StartAppSDK.init(MlylmHost.context(), startApp, false)
            val main = menu()
            shadowOf(main).nextStartedActivity
            MlylmHost.idle(500)
            assertEquals(MlylmQuestionActivity::class.java.name, play(main)!!.component!!.className)
        }
    }

    @Test
    fun playOfflineShowsTheInternetSheet() {
        val main = menu()
        shadowOf(main).nextStartedActivity
        // Rewrites the hosts file so the connectivity check fails. The sheet must be
        // non-cancelable, and nothing may start.
        MlylmHost.online(false)
        main.findViewById<View>(R.id.btnPlay).performClick()
        MlylmHost.internetSheet(main)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun shareRateLeaderboardAndPrivacyOpenTheirScreens() {
        val main = menu()
        shadowOf(main).nextStartedActivity
        val share = click(main, R.id.btnShare)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The shared text ends with the store web link.
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            .endsWith("https://play.google.com/store/apps/details?id=com.zalvirel.malayalamgkcurrentaffairsquizapp"))
        assertEquals(Uri.parse(store), click(main, R.id.btnRateUs)!!.data)
        assertEquals(MlylmLeaderboardActivity::class.java.name, click(main, R.id.btnLeaderbord)!!.component!!.className)
        assertEquals(MlylmPrivacyActivity::class.java.name, click(main, R.id.btnPrivacyPolicy)!!.component!!.className)
    }

    @Test
    fun backAsksForARatingUntilRatedThenCloses() {
        val exit = menu()
        // Exit shows a rating prompt. Declining it finishes the menu without recording a rating.
        exit.findViewById<View>(R.id.btnExit).performClick()
        (MlylmHost.dialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        MlylmHost.idle(0)
        assertTrue(exit.isFinishing)
        assertFalse(prefs().isRatingDoneByUser)

        val rate = menu()
        shadowOf(rate).nextStartedActivity
        // Back opens the same prompt. Accepting records the rating and opens the store instead of
        // finishing.
        rate.onBackPressed()
        (MlylmHost.dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        MlylmHost.idle(0)
        assertTrue(prefs().isRatingDoneByUser)
        assertEquals(Uri.parse(store), shadowOf(rate).nextStartedActivity.data)
        assertFalse(rate.isFinishing)
        // Once the app is rated, back finishes at once without a prompt.
        rate.onBackPressed()
        assertTrue(rate.isFinishing)
    }

    @Test
    fun quizReturningOkPlaysTheWelcomeAgain() {
        val main = menu()
        MlylmHost.players.clear()
        shadowOf(main).nextStartedActivity
        // Order matters here: if OK ran first, its welcome player would still be the last one
        // during the canceled check.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            // The result is fed back through the shadow, so only the result code decides whether
            // the welcome plays again.
            main.startActivityForResult(Intent(main, MlylmQuestionActivity::class.java), 1234)
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, result, null)
            assertEquals(result == Activity.RESULT_OK, MlylmHost.playing(R.raw.gk21welcome))
        }
    }

    @Test
    fun exitSheetOpensTheStoreOrFinishesTheHost() {
        val main = menu()
        shadowOf(main).nextStartedActivity
        // The exit sheet is shown directly, and idling commits the fragment transaction so the tag
        // lookup finds it.
        MlylmBottomSheetDialog.getInstance().show(main.supportFragmentManager, "exit")
        MlylmHost.idle(0)
        (main.supportFragmentManager.findFragmentByTag("exit") as MlylmBottomSheetDialog).requireView().findViewById<View>(R.id.cancel).performClick()
        // The cancel card opens the store and keeps the menu open.
        assertEquals(Uri.parse(store), shadowOf(main).nextStartedActivity.data)
        assertFalse(main.isFinishing)
        // A fresh instance is shown for the ok card, which finishes the host.
        MlylmBottomSheetDialog.getInstance().show(main.supportFragmentManager, "exit")
        MlylmHost.idle(0)
        val sheet = main.supportFragmentManager.findFragmentByTag("exit") as MlylmBottomSheetDialog
        assertNotNull(sheet.view)
        sheet.requireView().findViewById<View>(R.id.ok).performClick()
        assertTrue(main.isFinishing)
    }
}
