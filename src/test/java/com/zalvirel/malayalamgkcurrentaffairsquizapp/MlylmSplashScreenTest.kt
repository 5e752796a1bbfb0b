/*
 * Checks how the splash screen starts up against a test server whose ads and update replies each
 * test sets through MlylmHost.server. launch() gives the splash and the next intent, which is null
 * when nothing was started. A good reply fills MlylmAdsId.singleton and opens the main menu, and a
 * yes update flag holds the splash on an update dialog. Offline, malformed or missing replies end
 * on the internet sheet.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmAdsId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.AdIdServer

@RunWith(RobolectricTestRunner::class)
class MlylmSplashScreenTest {

    @Before
    fun setUp() = MlylmHost.reset()

    @Test
    fun launchOpensMainMenuWithTheServersAdIds() {
        val (splash, next) = MlylmHost.launch()
        assertEquals(MlylmMainActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.isFinishing)
        val ids = MlylmAdsId.singleton
        assertEquals(listOf("app-standin", "interstitial-standin", "fb-standin", "startapp-standin", "false"),
            listOf(ids.googleAdMobAppId, ids.googleAdMobInterstitialId, ids.fbInterstitialAdId, ids.startappInterstitialAdId, ids.isUpdateAvailable.toString()))
        assertTrue(MlylmHost.start<MlylmMainActivity>(next).findViewById<android.view.View>(R.id.btnPlay).isShown)
    }

    private fun showUpdate(flag: String): Pair<MlylmSplashScreen, AlertDialog?> {
        // Sends the shared ids plus the given flag, and an update reply made of message, button
        // text and package name; the splash must then start nothing.
        MlylmHost.server.ads = AdIdServer.data(*MlylmHost.IDS, flag)
        MlylmHost.server.update = AdIdServer.data("A new version is out", "Update Now", "org.example.quiz")
        val (splash, next) = MlylmHost.launch()
        assertNull(next)
        return splash to ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun updateFlagInAnyLetterCaseShowsTheServersUpdateDialogAndOpensTheStore() {
        // The mixed-case "YeS" still counts as yes.
        val (splash, dialog) = showUpdate("YeS")
        assertTrue(MlylmAdsId.singleton.isUpdateAvailable)
        assertEquals("A new version is out", shadowOf(dialog).message)
        val button = dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Update Now", button.text)
        button.performClick()
        MlylmHost.idle(0)
        assertEquals(Uri.parse("market://details?id=org.example.quiz"), shadowOf(splash).nextStartedActivity.data)
        assertFalse(splash.isFinishing)
    }

    @Test
    fun storeLinkFallsBackToTheWebWhenNothingHandlesMarket() {
        val (splash, dialog) = showUpdate("yes")
        // checkActivities(true) leaves the market intent unresolved, and only the https store page
        // has a handler, so that page is the one started.
        shadowOf(MlylmHost.context()).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.example.quiz"))
        shadowOf(MlylmHost.context().packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        MlylmHost.idle(0)
        assertEquals(web.data, shadowOf(splash).nextStartedActivity.data)
    }

    private fun assertInternetSheet(activity: AppCompatActivity) {
        // The sheet's ok button finishes the activity and removes the sheet tagged "Dialog".
        MlylmHost.internetSheet(activity).requireView().findViewById<android.view.View>(R.id.ok).performClick()
        MlylmHost.idle(100)
        assertTrue(activity.isFinishing)
        assertNull(activity.supportFragmentManager.findFragmentByTag("Dialog"))
    }

    @Test
    fun offlineBadReplyOrSilentServerShowTheInternetSheetWhoseButtonLeaves() {
        MlylmHost.online(false)
        assertInternetSheet(MlylmHost.launch().first)
        MlylmHost.online(true)
        // The sheet appears offline, for a non-JSON ads reply, for an empty {} update reply after
        // a yes flag, and when there is no ads reply at all.
        MlylmHost.server.ads = "<html>not json</html>"
        assertInternetSheet(MlylmHost.launch().first)
        MlylmHost.server.ads = AdIdServer.data(*MlylmHost.IDS, "yes")
        MlylmHost.server.update = "{}"
        assertInternetSheet(MlylmHost.launch().first)
        MlylmHost.server.ads = null
        assertInternetSheet(MlylmHost.launch().first)
    }
}
