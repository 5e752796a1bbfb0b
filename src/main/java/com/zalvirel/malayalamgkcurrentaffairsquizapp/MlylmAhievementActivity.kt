/*
 * Shows a cheque-style certificate for one player's quiz result and lets it be shared as an image.
 * onCreate builds an amount-to-words table, loads a player row from MlylmDBHelper, and fills in
 * the amount, its words, the date, the name and the lifeline icons. The share button runs _share,
 * which draws rlCheque into a bitmap, writes it as a PNG under the cache directory and sends it
 * through a FileProvider URI. _share reads rlCheque's width and height, so it depends on the view
 * having been laid out, which it has by the time the share button is tapped.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmDBHelper
import android.content.Intent
import android.view.View
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat

class MlylmAhievementActivity : AppCompatActivity() {

    private lateinit var rlCheque: RelativeLayout
    private lateinit var tvPrice: TextView
    private lateinit var tvPriceInWords: TextView
    private lateinit var tvDay: TextView
    private lateinit var tvMonth: TextView
    private lateinit var tvYear: TextView
    private lateinit var tvName: TextView
    private lateinit var tvAccNo: TextView
    private lateinit var ivAudience: ImageView
    private lateinit var ivPhoneFriend: ImageView
    private lateinit var ivFiftyFifty: ImageView
    private lateinit var ivSwap: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.mlylmactivity_achivment)

        rlCheque = findViewById(R.id.rlCheque)

        // Maps prize amounts to their words in lakh/crore form; lookups resolve only on exact
        // keys, so any other amount gives null and the words view shows no text.
        val map = HashMap<Int, String>()
        map[0] = "Zero"
        map[1000] = "One Thousand Only"
        map[2000] = "Two Thousand Only"
        map[5000] = "Five Thousand Only"
        map[10000] = "Ten Thousand Only"
        map[20000] = "Twenty Thousand Only"
        map[40000] = "Forty Thousand Only"
        map[80000] = "Eighty Thousand Only"
        map[160000] = "One Lakh Sixty Thousand Only"
        map[320000] = "Three Lakh Twenty Thousand Only"
        map[640000] = "Six Lakh Forty Thousand"
        map[1250000] = "Twelve Lakh Fifty Thousand Only"
        map[2500000] = "Twenty Five Lakh Only"
        map[5000000] = "Fifty Lakh Only"
        map[10000000] = "One Crore Only"
        map[30000000] = "Three Crore Only"
        map[50000000] = "Five Crore Only"
        map[70000000] = "Seven Crore Only"

        val mlylmDBHelper = MlylmDBHelper(this)
        // With an "id" extra, that row is loaded; without one, the overall best is used. The
        // second read's default of 0 is never used, because the extra is known to be present.
        val maxPriceUser = if (intent.getIntExtra("id", -1) != -1) mlylmDBHelper.getUser(intent.getIntExtra("id", 0)) else mlylmDBHelper.getMaxPriceUser()

        tvDay = findViewById(R.id.tvDay)
        tvMonth = findViewById(R.id.tvMonth)
        tvYear = findViewById(R.id.tvYear)
        tvName = findViewById(R.id.tvName)
        tvAccNo = findViewById(R.id.tvAccNo)
        tvPrice = findViewById(R.id.tvPrice)
        tvPriceInWords = findViewById(R.id.tvPriceInWords)
        ivAudience = findViewById(R.id.ivAudience)
        ivPhoneFriend = findViewById(R.id.ivPhoneFriend)
        ivFiftyFifty = findViewById(R.id.ivFiftyFifty)
        ivSwap = findViewById(R.id.ivSwap)


        if (maxPriceUser != null) {
            if (maxPriceUser.isGameQuit) {
                tvPrice.text = maxPriceUser.winPrice
                // A quit game shows the exact amount won; winPrice must be non-null and a plain
                // integer string, or the !! or toInt throws.
                tvPriceInWords.text = map[maxPriceUser.winPrice!!.toInt()]
            } else {
                // A game that was not quit falls back to the last reached safe milestone
                if (maxPriceUser.winPrice!!.toInt() >= 70000000) {
                    // Milestones are checked from the highest down, so the first match wins; for
                    // example, winPrice 500000 fails the 70000000 test, passes 320000 and shows
                    // 320000, while 5000 shows 0.
                    tvPrice.text = "70000000"
                    tvPriceInWords.text = "${map[70000000]}"
                } else if (maxPriceUser.winPrice!!.toInt() >= 320000) {
                    tvPrice.text = "320000"
                    tvPriceInWords.text = "${map[320000]}"
                } else if (maxPriceUser.winPrice!!.toInt() >= 10000) {
                    tvPrice.text = "10000"
                    tvPriceInWords.text = "${map[10000]}"
                } else {
                    tvPrice.text = "0"
                    tvPriceInWords.text = "${map[0]}"
                }
            }

            try {
                // createdAt must be in the "dd/MM/yyyy h:mm a" pattern; it is parsed, re-formatted
                // as dd/MM/yyyy and split on "/" into day, month and year. If parsing fails, the
                // three date views keep their layout text.
                val dayMonthYear = SimpleDateFormat("dd/MM/yyyy")
                val createdDate = SimpleDateFormat("dd/MM/yyyy h:mm a").parse(maxPriceUser.createdAt!!)
                val split = dayMonthYear.format(createdDate!!).split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                tvDay.text = split[0]
                tvMonth.text = split[1]
                tvYear.text = split[2]
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            tvName.text = maxPriceUser.userName
            // Each lifeline that was used is dimmed to 30% opacity, and each unused one stays
            // fully opaque.
            ivAudience.alpha = if (maxPriceUser.isAudiencePoll) .3f else 1f
            ivPhoneFriend.alpha = if (maxPriceUser.isPhoneFriend) .3f else 1f
            ivFiftyFifty.alpha = if (maxPriceUser.isFiftyFifty) .3f else 1f
            ivSwap.alpha = if (maxPriceUser.isSwap) .3f else 1f
        }

        findViewById<View>(R.id.ivShare).setOnClickListener { _share() }
    }

    private fun _share() {
        // Render the cheque onto a grey border and share it as a PNG
        val bitmap = Bitmap.createBitmap(
                rlCheque.width + rlCheque.height / 20,
                rlCheque.height + rlCheque.height / 20,
                Bitmap.Config.ARGB_8888
        )
        // The border is height/20 pixels and is added to both dimensions; for example, an 800x400
        // view gives a border of 20 and an 820x420 bitmap.
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.LTGRAY)
        // Saving and restoring keeps the translation from affecting anything drawn on the canvas
        // later.
        canvas.save()
        // Shifts drawing by half the border so the cheque is centred; with integer division, a
        // border of 20 gives 10 on each side, while an odd border leaves one extra pixel on the
        // right and bottom.
        canvas.translate((rlCheque.height / 20 / 2).toFloat(), (rlCheque.height / 20 / 2).toFloat())
        rlCheque.draw(canvas)
        canvas.restore()

        try {
            // mkdirs is harmless when the folder already exists, and each share adds a new
            // timestamp-named file without removing earlier ones.
            val imageFolder = File(cacheDir, "/image")
            imageFolder.mkdirs()
            val imageFile = File(imageFolder, "/${System.currentTimeMillis()}.png")
            imageFile.createNewFile()
            val fos = FileOutputStream(imageFile)
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 99, fos)
            fos.flush()
            fos.close()

            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the cache image folder; otherwise getUriForFile throws IllegalArgumentException,
            // which these catch blocks do not handle.
            val uri = FileProvider.getUriForFile(this, "$packageName.provider", imageFile)

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant, the receiving app could not read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download ${getString(R.string.app_name)} App At:\nhttps://play.google.com/store/apps/details?id=$packageName")
            startActivity(Intent.createChooser(shareIntent, "Share Using"))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Runs _share when the permission request with code 1001 comes back with its first permission
     * granted; any other code or a denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1001) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                _share()
            }
        }
    }

}
