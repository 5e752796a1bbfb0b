/*
 * Drives the leaderboard, cheque and privacy screens under Robolectric, with rows stored through
 * the app's own database helper. Each test stores its rows first and builds the screen afterwards,
 * so the screen reads data that already exists. Cheques are opened by the row id that the helper's
 * leaderboard query reports.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmDBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The leaderboard, the cheque and the privacy screens, over rows the app itself stores. */
@RunWith(RobolectricTestRunner::class)
class MlylmLeaderboardActivityTest {

    @Before
    fun setUp() = MlylmHost.reset()

    /**
     * Stores one finished game. Every lifeline counter is zero except audience, and quit is
     * written to gameQuite as 1 or 0.
     */
    private fun row(name: String, price: Int, quit: Boolean = false, audience: Int = 0) {
        MlylmDBHelper(MlylmHost.context()).addUserData(ContentValues().apply {
            put("name", name); put("winprice", price); put("gameQuite", if (quit) 1 else 0)
            put("audiencepoll", audience); put("fiftyfifty", 0); put("phonefriend", 0); put("swap", 0)
            put("lan", "English"); put("createdAt", "05/03/2026 4:15 PM")
        })
    }

    @Test
    fun savedRowsOutliveANewHelperAndAreListedHighestPrizeFirst() {
        // The prizes go in out of order, so the 320000-then-80000 order checked below must come
        // from the screen's own sorting.
        for ((name, price) in listOf("Anu" to 80000, "Biju" to 320000, "Chinnu" to 5000, "Deepa" to 10000)) row(name, price)
        val board = Robolectric.buildActivity(MlylmLeaderboardActivity::class.java).setup().get()
        // Runs posted main-looper work so the list is bound and laid out before its view holders
        // are looked up.
        MlylmHost.idle(100)
        assertEquals(View.INVISIBLE, board.findViewById<View>(R.id.tvNoData).visibility)
        val list = board.findViewById<RecyclerView>(R.id.rcvLeaderBordUserData)
        assertEquals(4, list.adapter!!.itemCount)
        val rows = (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("₹ 320000", "₹ 80000"), rows.map { it.findViewById<TextView>(R.id.tvWinPrice).text.toString() })
        // The top row's cheque must carry the id at index 0 of the helper's query, so the query's
        // order has to match the list's order.
        rows[0].findViewById<View>(R.id.tvViewCheque).performClick()
        val cheque = shadowOf(board).nextStartedActivity
        assertEquals(MlylmAhievementActivity::class.java.name, cheque.component!!.className)
        assertEquals(MlylmDBHelper(MlylmHost.context()).getLeaderbordUsersData()[0].id, cheque.getIntExtra("id", -1))
    }

    @Test
    fun emptyLeaderboardSaysNoData() {
        // No rows are stored in this test, so the no-data label must be visible right after setup.
        val board = Robolectric.buildActivity(MlylmLeaderboardActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.tvNoData).visibility)
    }

    /**
     * When id is null, no extra is put, and the screen then shows the best-paid row.
     */
    private fun cheque(id: Int? = null): MlylmAhievementActivity {
        val intent = Intent(MlylmHost.context(), MlylmAhievementActivity::class.java)
        if (id != null) intent.putExtra("id", id)
        return Robolectric.buildActivity(MlylmAhievementActivity::class.java, intent).setup().get()
    }

    private fun MlylmAhievementActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun chequeShowsTheRowsPrizeInWordsDateNameAndUsedLifelines() {
        row("Anu", 40000, quit = true, audience = 1)
        val cheque = cheque(1)
        // A quit game keeps its full prize, so 40000 reads Forty Thousand Only. Day, month and
        // year are taken from the stored createdAt text.
        assertEquals(listOf("40000", "Forty Thousand Only", "05", "03", "2026", "Anu"),
            listOf(R.id.tvPrice, R.id.tvPriceInWords, R.id.tvDay, R.id.tvMonth, R.id.tvYear, R.id.tvName).map { cheque.text(it) })
        // Only the used audience lifeline is dimmed, to 0.3. The unused ones stay fully opaque.
        assertEquals(listOf(.3f, 1f, 1f, 1f),
            listOf(R.id.ivAudience, R.id.ivPhoneFriend, R.id.ivFiftyFifty, R.id.ivSwap).map { cheque.findViewById<View>(it).alpha })
    }

    @Test
    fun chequeOfAGameNotQuitPaysTheSafeLevelAndWithoutIdShowsTheBestRow() {
        // A game that was not quit pays the level below its prize: 640000 pays 320000, 20000 pays
        // 10000 and 5000 pays nothing. 70000000 keeps its full sum.
        for ((price, paid) in listOf(70000000 to "Seven Crore Only", 640000 to "Three Lakh Twenty Thousand Only",
                20000 to "Ten Thousand Only", 5000 to "Zero")) {
            row("Anu", price)
            // Rows pile up across the loop's iterations, so each row is found by its prize rather
            // than by its position.
            val id = MlylmDBHelper(MlylmHost.context()).getLeaderbordUsersData().first { it.winPrice == price.toString() }.id
            assertEquals(paid, cheque(id).text(R.id.tvPriceInWords))
        }
        // With no id, the cheque shows the highest stored prize, which is 70000000 here.
        assertEquals("70000000", cheque().text(R.id.tvPrice))
    }

    @Test
    fun shareSendsTheChequeAsAPngThroughTheFileProvider() {
        row("Anu", 40000, quit = true)
        val cheque = cheque()
        MlylmHost.idle(100)
        cheque.findViewById<View>(R.id.ivShare).performClick()
        val chooser = shadowOf(cheque).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The app that receives the share needs read permission on the content URI.
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.zalvirel.malayalamgkcurrentaffairsquizapp.provider", uri.authority)
        // The file behind the URI sits in the image folder of the cache dir. Bytes 1 to 3 of a PNG
        // signature spell PNG.
        val png = File(File(cheque.cacheDir, "image"), uri.lastPathSegment!!)
        assertTrue(png.readBytes().copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
    }

    @Test
    fun privacyScreenLoadsTheBundledPage() {
        val privacy = Robolectric.buildActivity(MlylmPrivacyActivity::class.java).setup().get()
        val url = shadowOf(privacy.wbPolicy).lastLoadedUrl
        // The page is a bundled asset, and that asset must exist and contain Privacy Policy.
        assertEquals("file:///android_asset/GKQuiz2021Privacy.html", url)
        assertTrue(privacy.assets.open(url.removePrefix("file:///android_asset/")).reader().readText().contains("Privacy Policy"))
    }
}
