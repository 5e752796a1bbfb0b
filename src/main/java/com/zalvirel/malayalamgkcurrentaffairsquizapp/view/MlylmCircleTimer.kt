/*
 * Draws a countdown as a ring of dots over a scaled background image, with the elapsed seconds
 * written in the center. startTimer posts a Runnable on the view's own message queue. Each tick,
 * one second apart, lowers currentTime, plays a beep, redraws and reposts itself; at zero it calls
 * the listener's onTimeEnd once and stops. Pausing makes ticks repost without counting. reset and
 * setMaxCount restore the full count and set destroyHandler, so the next pending tick ends the
 * loop until startTimer runs again.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.zalvirel.malayalamgkcurrentaffairsquizapp.R

class MlylmCircleTimer : View {
    private var mainCirclePaint: Paint? = null
    private var mainCirclePaintStroke: Paint? = null
    private var circlePaint: Paint? = null
    /**
     * Total seconds; it also sets how many dots the ring shows, one every 360 / maxCount degrees.
     */
    private var maxCount = 30
    /**
     * Remaining seconds, counting down from maxCount to 0; the view shows maxCount minus this.
     */
    private var currentTime = 30
    private var isPause = false
    /**
     * When set, the next pending tick returns without reposting, which ends the loop; only
     * startTimer clears it.
     */
    private var destroyHandler = false
    private var timeShapeListner: MlylmShapeListner? = null
    private var runnable: Runnable? = null
    private var circleGoldBitmap: Bitmap? = null
    private var circleGrayBitmap: Bitmap? = null
    private var timerBitmap: Bitmap? = null
    /**
     * Dot bitmaps are scaled only once, on the first draw, so a later change of size or maxCount
     * keeps the first dot size.
     */
    private var isBitmapResize = false
    private var sound = true

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    val isFinished: Boolean
        get() = currentTime < 1

    /**
     * True while the countdown is held by pauseTimer, reset or setMaxCount.
     */
    val isPaused: Boolean
        get() = isPause

    private fun init() {
        mainCirclePaint = Paint()
        mainCirclePaint!!.color = Color.BLACK
        mainCirclePaint!!.style = Paint.Style.FILL
        mainCirclePaintStroke = Paint()
        mainCirclePaintStroke!!.color = Color.YELLOW
        mainCirclePaintStroke!!.style = Paint.Style.STROKE
        mainCirclePaintStroke!!.strokeWidth = 5f
        circlePaint = Paint()
        circlePaint!!.color = Color.WHITE
        circlePaint!!.style = Paint.Style.STROKE
        circlePaint!!.isAntiAlias = true
        circlePaint!!.strokeWidth = 2f
        circleGrayBitmap = BitmapFactory.decodeResource(resources, R.drawable.gk21boardercircel)
        circleGoldBitmap = BitmapFactory.decodeResource(resources, R.drawable.gk21fill_circle)
        timerBitmap = BitmapFactory.decodeResource(resources, R.drawable.gk21round_circle)
    }

    override fun onDraw(canvas: Canvas) {
        val halfHeight = height / 2f
        // Dot ring radius: a height of 450 gives halfHeight 225 and radius 175.
        val radius = halfHeight - halfHeight / 4.5f
        // The background is rescaled to a width-by-width square whenever its width differs from
        // the view's; an equal width skips the work.
        if (timerBitmap!!.width <= width) {
            if (timerBitmap!!.width < width) timerBitmap = Bitmap.createScaledBitmap(timerBitmap!!, width, width, true)
        } else timerBitmap = Bitmap.createScaledBitmap(timerBitmap!!, width, width, true)
        canvas.drawBitmap(timerBitmap!!, 0f, 0f, Paint())
        val cxCircle = width / 2f
        val cyCircle = height / 2f
        _resizeBitmap()
        // Shows elapsed seconds: with maxCount 30 and currentTime 12 the text is "18".
        drawText(canvas, width / 8f, (maxCount - currentTime).toString())
        // Guards the integer division 360 / maxCount against zero.
        if (maxCount > 0) {
            var i = 0
            while (i < 360) {
                val angle = Math.toRadians(i.toDouble()).toFloat()
                val cxFinal = (cxCircle + radius * Math.sin(angle.toDouble())).toFloat()
                val cyFinal = (cyCircle - radius * Math.cos(angle.toDouble())).toFloat()
                // Dots whose angle is below step times elapsed seconds are gold. With maxCount 30
                // the step is 12 degrees, giving 30 dots; after 5 elapsed seconds the dots at 0 to
                // 48 degrees are gold and the rest gray.
                if (i < 360 / maxCount * (maxCount - currentTime)) {
                    // The gray bitmap's width also centers the gold dot, since both were scaled to
                    // the same size.
                    if (currentTime != maxCount) canvas.drawBitmap(circleGoldBitmap!!, cxFinal - circleGrayBitmap!!.width / 2f, cyFinal - circleGrayBitmap!!.width / 2f, Paint())
                } else {
                    // Once currentTime is 0, dots outside the elapsed range are drawn gold as
                    // well, so the ring ends fully gold.
                    if (currentTime == 0) canvas.drawBitmap(circleGoldBitmap!!, cxFinal - circleGrayBitmap!!.width / 2f, cyFinal - circleGrayBitmap!!.width / 2f, Paint()) else canvas.drawBitmap(circleGrayBitmap!!, cxFinal - circleGrayBitmap!!.width / 2f, cyFinal - circleGrayBitmap!!.width / 2f, Paint())
                }
                i += 360 / maxCount
            }
        }
        super.onDraw(canvas)
    }

    // Resize Canvas Bitmap Image
    private fun _resizeBitmap() {
        if (isBitmapResize) return
        val halfHeight = height / 2f
        val cxCircle = width / 2f
        Log.e(TAG, "_resizeBitmap: calculate when maxCount is 30")
        // The dot size comes from the horizontal gap between the top dot and the dot one step
        // counterclockwise, on a ring whose radius is halfHeight minus a sixth. For a 600 by 600
        // view: radius 250, startX 300, startX2 about 248.0, a gap of about 52, divided by 4 for
        // maxCount 30, giving 12 px.
        val startX = (cxCircle + (halfHeight - halfHeight / 6) * Math.sin(0.0)).toFloat()
        val startX2 = (cxCircle + (halfHeight - halfHeight / 6) * Math.sin(Math.toRadians((360 - (360f / maxCount)).toDouble()))).toFloat()
        Log.e(TAG, "_resizeBitmap: startX :: $startX")
        Log.e(TAG, "_resizeBitmap: startX2 :: $startX2")
        val dotSize = ((startX - startX2) / (if (maxCount == 30) 4 else 2)).toInt()
        Log.e(TAG, "_resizeBitmap: dotSize :: $dotSize")
        circleGrayBitmap = Bitmap.createScaledBitmap(circleGrayBitmap!!, dotSize, dotSize, true)
        circleGoldBitmap = Bitmap.createScaledBitmap(circleGoldBitmap!!, dotSize, dotSize, true)
        isBitmapResize = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the height spec for both dimensions makes the view a square sized by its height,
        // which onDraw's width-based scaling and text placement rely on.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }

    /**
     * This also stops a running loop at its next tick; startTimer must be called again to count
     * down from the new total.
     */
    fun setMaxCount(maxCount: Int) {
        this.maxCount = maxCount
        currentTime = this.maxCount
        this.isPause = true
        this.destroyHandler = true
        invalidate()
    }

    /**
     * The first decrement happens one second after this call, not at once.
     */
    fun startTimer(timeShapeListner: MlylmShapeListner) {
        Log.e(TAG, "reset: start timer -----")
        // A tick still pending from an earlier start is dropped, so only one loop counts down.
        removeCallbacks(runnable)
        isPause = false
        destroyHandler = false
        this.timeShapeListner = timeShapeListner
        runnable = Runnable {
            if (destroyHandler) return@Runnable
            if (!isPause) {
                // Reaching zero redraws, fires onTimeEnd once and does not repost, so the loop
                // ends here.
                if (currentTime >= 1) {
                    currentTime--
                    Log.e(TAG, "run: currentTimer :: " + (maxCount - currentTime))
                    playSound()
                    invalidate()
                    postDelayed(runnable!!, 1000)
                } else {
                    invalidate()
                    Log.e(TAG, "run: currentTimer :: " + (maxCount - currentTime))
                    Log.e(TAG, "run: onTimeEnd")
                    if (this@MlylmCircleTimer.timeShapeListner != null) this@MlylmCircleTimer.timeShapeListner!!.onTimeEnd()
                }
            } else postDelayed(runnable!!, 1000)
        }
        postDelayed(runnable!!, 1000)
    }

    fun reset() {
        Log.e(TAG, "reset: reset timer -----")
        // Only flags are set here; the pending tick sees destroyHandler and ends the loop.
        isPause = true
        currentTime = maxCount
        destroyHandler = true
        invalidate()
    }

    /**
     * Pausing does not remove the pending tick; it idles until resumeTimer or reset.
     */
    fun pauseTimer() {
        isPause = true
    }

    fun resumeTimer() {
        isPause = false
    }

    private fun drawText(canvas: Canvas, textSize: Float, text: String) {
        val textPaint = Paint()
        textPaint.color = Color.WHITE
        textPaint.style = Paint.Style.FILL
        val scale = resources.displayMetrics.density
        // The text size is fixed at 20 density-independent pixels: 60 px at density 3.
        textPaint.textSize = (20 * scale)
        // The text is centered on the square's middle: half its width sits left of center, and the
        // baseline is lowered by half of ascent plus descent so the glyphs sit centered
        // vertically.
        canvas.drawText(text, width / 2f - textPaint.measureText(text) / 2, width / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    // Create Sound
    private fun playSound() {
        if (sound) {
            // Each tick creates a new player and releases it when playback completes.
            val mediaPlayer = MediaPlayer.create(context, R.raw.gk21beep)
            mediaPlayer.setOnCompletionListener { // Release sound
                mediaPlayer.stop()
                mediaPlayer.release()
            }
            mediaPlayer.start()
        }
    }

    fun setSoundOff() {
        Log.e(TAG, "setSoundOff: ")
        // The flag is read only in playSound, so the change applies from the next tick's beep.
        sound = false
    }

    fun setSoundOn() {
        Log.e(TAG, "setSoundOn: ")
        sound = true
    }

    companion object {
        private const val TAG = "Circle Timer"
    }
}
