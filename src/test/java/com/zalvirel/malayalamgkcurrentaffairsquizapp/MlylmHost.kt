package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmAdsId
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmPrefManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.AdIdServer
import java.io.File
import java.time.Duration

/**
 * The host's part for the tests and the start: the stand-in ad-id server, the name lookups of this
 * machine, the media the player is told about, and a main looper that is run until a state shows.
 */
object MlylmHost {
    val IDS = arrayOf("app-standin", "interstitial-standin", "fb-standin", "startapp-standin")

    val server: AdIdServer by lazy { AdIdServer(System.getProperty("standin.port").toInt()) }

    private val hosts = File(System.getProperty("hosts.file"))

    /** The media players the app created, oldest first. */
    val players = mutableListOf<ShadowMediaPlayer>()

    /** Fresh app state for each test: online, sound on, the shared singletons forgotten. */
    fun reset() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        players.clear()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        online(true)
        MlylmPrefManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        MlylmAdsId.singleton = MlylmAdsId::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        server.ads = AdIdServer.data(*IDS, "no")
        server.update = ""
        com.startapp.sdk.adsbase.StartAppSDK.init(context(), "", false)
    }

    /** Offline: the connectivity check's public name no longer resolves. */
    fun online(on: Boolean) {
        hosts.writeText("127.0.0.1 localhost\n" + if (on) "127.0.0.1 google.com\n" else "")
    }

    /** Runs the main looper, 50 ms of its clock at a time, until [done] holds (at most ~10 s). */
    fun until(done: () -> Boolean): Boolean {
        repeat(1000) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return done()
    }

    /** Runs the main looper for [ms] of its clock. */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Launches the splash as the launcher does and follows it to the screen it opens. */
    fun launch(): Pair<MlylmSplashScreen, Intent?> {
        val splash = Robolectric.buildActivity(MlylmSplashScreen::class.java).setup().get()
        var next: Intent? = null
        until { next = shadowOf(splash).nextStartedActivity; next != null || splash.supportFragmentManager.findFragmentByTag("Dialog") != null ||
            org.robolectric.shadows.ShadowDialog.getLatestDialog()?.ownerActivity == splash }
        return splash to next
    }

    fun <T : AppCompatActivity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** True when the last player the app made plays the raw sound [raw]. */
    fun playing(raw: Int) = players.lastOrNull()?.let {
        it.dataSource == DataSource.toDataSource("android.resource://${context().packageName}/$raw") && it.state == ShadowMediaPlayer.State.STARTED
    } ?: false

    /** The dialog shown last, if it is still showing. */
    fun dialog(): android.app.Dialog? = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Waits for the no-internet sheet on [activity]; it can't be cancelled. */
    fun internetSheet(activity: AppCompatActivity): com.zalvirel.malayalamgkcurrentaffairsquizapp.bottomsheet.MlylmInternetBottomSheetDialog {
        until { activity.supportFragmentManager.findFragmentByTag("Dialog") != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("Dialog")
            as com.zalvirel.malayalamgkcurrentaffairsquizapp.bottomsheet.MlylmInternetBottomSheetDialog
        org.junit.Assert.assertFalse(sheet.isCancelable)
        return sheet
    }

    fun context() = org.robolectric.RuntimeEnvironment.getApplication()
}
