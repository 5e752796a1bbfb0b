/*
 * Draws a dashed arc between two user icons and a call icon that travels along it, then switches
 * to a connected look. start drives a ValueAnimator whose fraction is turned into a point on the
 * shared path via PathMeasure and stored in iconDrawX/iconDrawY, and invalidate makes onDraw place
 * the icon there. When the animation ends, connected becomes true: the arc turns yellow, the call
 * icon is hidden and the caller's listener runs. The path is built on the first draw and never
 * reset, so start must follow at least one draw.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.zalvirel.malayalamgkcurrentaffairsquizapp.R

class MlylmPhoneFriendView : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    private var call: Bitmap? = null
    lateinit var userBitmap: Bitmap

    @Volatile
    private var connected = false
    /**
     * -1 in both coordinates means no animation frame has run yet, so onDraw draws the call icon
     * at its resting spot.
     */
    var iconDrawX: Float = -1F
    var iconDrawY: Float = -1F
    val path: Path = Path()

    init {
        call = BitmapFactory.decodeResource(resources, R.drawable.gk21call)
        userBitmap = BitmapFactory.decodeResource(resources, R.drawable.gk21user)
        // Sizes are in dp: at density 2.75 the call icon is 25 * 2.75 = 68 px.
        call = Bitmap.createScaledBitmap(
            call!!,
            (25 * resources.displayMetrics.density).toInt(),
            (25 * resources.displayMetrics.density).toInt(),
            true
        );
        userBitmap = Bitmap.createScaledBitmap(
            userBitmap,
            (35 * resources.displayMetrics.density).toInt(),
            (35 * resources.displayMetrics.density).toInt(),
            true
        );
    }

    /**
     * Everything hangs off the line two thirds down the view: with height 300 that is y = 200, so
     * a 96 px user icon is drawn from y = 152 to sit centred on it.
     */
    override fun onDraw(canvas: Canvas) {
        val viewHeight = 1.0f * height
        val viewWidth = 1.0f * width
        val p = Paint()
        p.isAntiAlias = true
        p.style = Paint.Style.STROKE
        p.strokeWidth = 12f

        if (connected) {
            p.color = Color.YELLOW
        } else {
            p.color = Color.WHITE
        }

        // 2 px dashes with 20 px gaps and 12 px round caps show as a row of dots 22 px apart.
        p.pathEffect = DashPathEffect(floatArrayOf(2F, 20F), 0f)
        p.strokeCap = Paint.Cap.ROUND
        p.isAntiAlias = true
        // Dashed curve arching between the two user icons, built once
        if (path.isEmpty) {
            // The endpoints are the centres of the user icons, raised by a quarter icon width. The
            // control point is above the view, but the peak stays inside it: with height 300 and a
            // 96 px icon, sy = 176 and the peak y = 0.5 * 176 + 0.5 * (-100) = 38.
            val sx = userBitmap.width / 2f
            val sy: Float = viewHeight - viewHeight / 3 - userBitmap.width / 4f
            val cx = viewWidth / 2f
            val ex: Float = viewWidth - userBitmap.width / 2f
            val ey: Float =
                viewHeight - viewHeight / 3 - userBitmap.width / 4f
            path.moveTo(sx, sy)
            path.quadTo(cx, 0 - viewHeight / 3, ex, ey)
        }
        canvas.drawPath(path, p)
        if (iconDrawX == -1F && iconDrawY == -1F) {
            if (!connected) {
                canvas.drawBitmap(
                    call!!,
                    0F,
                    viewHeight - viewHeight / 3 - call!!.width / 2f,
                    Paint()
                )
            }
        } else {
            if (!connected) {
                // Subtracting half the width centres the icon on the path point; the width serves
                // for both axes because the bitmap is square.
                canvas.drawBitmap(
                    call!!,
                    iconDrawX - call!!.width / 2f, iconDrawY - call!!.width / 2f, Paint()
                )
            }
        }
        canvas.drawBitmap(
            userBitmap,
            0F,
            viewHeight - viewHeight / 3 - userBitmap.width / 2f,
            Paint()
        )
        canvas.drawBitmap(
            userBitmap,
            viewWidth - userBitmap.width,
            viewHeight - viewHeight / 3 - userBitmap.width / 2f,
            Paint()
        )

        super.onDraw(canvas)
    }

    /**
     * Plays four one-second passes, one start plus three repeats, and each pass moves the icon
     * from the left end to the right end; the end listener runs once, after the last pass.
     */
    fun start(onClickListener: OnClickListener, circleTimer: MlylmCircleTimer) {
        val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        valueAnimator.duration = 1000
        valueAnimator.repeatCount = 3
        // Moves the call icon along the curve
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedFraction
            val pos = FloatArray(2)
            val pathMeasure = PathMeasure(path, false)
            // With length 400 and fraction 0.25, the icon goes 100 px along the curve; an unbuilt
            // path has length 0.
            pathMeasure.getPosTan(pathMeasure.length * value, pos, null)
            iconDrawX = pos[0]
            iconDrawY = pos[1]
            // Called on every frame, so the timer stays paused all through; nothing here resumes
            // it.
            circleTimer.pauseTimer()
            invalidate()
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {}

            // Redraws before the callback, so the yellow arc without the call icon is already
            // requested when the listener receives this view.
            override fun onAnimationEnd(p0: Animator) {
                Log.e(TAG, "onAnimationEnd:")
                connected = true
                invalidate()
                onClickListener.onClick(this@MlylmPhoneFriendView)
            }

            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
        })
        valueAnimator.start()
    }

    companion object {
        private const val TAG = "PhonoFriend"
    }

}
