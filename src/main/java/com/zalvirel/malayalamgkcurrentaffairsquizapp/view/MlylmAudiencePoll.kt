/*
 * Draws an audience-poll chart of four bars, A to D, and animates it into a random result weighted
 * toward a chosen option. startAudiencePollAnimation chains a rising (0 to 100) and a falling (100
 * to 0) animator for each bar. Each animator writes that bar's percentage field and calls
 * invalidate, so onDraw repaints from optionA to optionD. The D chain counts its cycles; past the
 * limit it sets stop and showAnswer, assigns final percentages summing to 100, stops the sound and
 * re-enables the close button. stop silences the update listeners, while showAnswer ends the loops
 * and makes onDraw print the percentages.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.media.MediaPlayer
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.zalvirel.malayalamgkcurrentaffairsquizapp.R
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmPrefManager
import java.util.Random

class MlylmAudiencePoll : View {
    /**
     * Shared by every bar and the base strip; onDraw swaps its shader before each bar, so whatever
     * gradient was set last also paints the next shape drawn with it.
     */
    private var shapePaint: Paint? = null
    /**
     * Once true, every update listener returns early, so the bars stay at the final values the D
     * end handler assigns; nothing in this class sets it back to false.
     */
    private var stop = false
    /**
     * Set true when the poll finishes; it keeps the end listeners from restarting their partner
     * animators and makes onDraw print each bar's percentage.
     */
    private var showAnswer = false

    /**
     * Bar heights in percent, 0 to 100, read by onDraw and written from animator callbacks. All
     * start at 10, so before any animation each bar is a tenth of the bar area.
     */
    @Volatile
    private var optionA = 10

    @Volatile
    private var optionB = 10

    @Volatile
    private var optionC = 10

    @Volatile
    private var optionD = 10

    /**
     * Counts reverse runs started by the D chain; once it reaches 8 the next end of D's rising run
     * finishes the poll.
     */
    @Volatile
    private var count = 0

    /**
     * One rising and one falling animator per bar; the end listeners in startAudiencePollAnimation
     * hand off between each pair so the bar goes up and down repeatedly.
     */
    private val valueAnimatorA: ValueAnimator = ValueAnimator.ofInt(0, 100)
    private val valueAnimatorB: ValueAnimator = ValueAnimator.ofInt(0, 100)
    private val valueAnimatorC: ValueAnimator = ValueAnimator.ofInt(0, 100)
    private val valueAnimatorD: ValueAnimator = ValueAnimator.ofInt(0, 100)

    private val valueAnimatorArev: ValueAnimator = ValueAnimator.ofInt(100, 0)
    private val valueAnimatorBrev: ValueAnimator = ValueAnimator.ofInt(100, 0)
    private val valueAnimatorCrev: ValueAnimator = ValueAnimator.ofInt(100, 0)
    private val valueAnimatorDrev: ValueAnimator = ValueAnimator.ofInt(100, 0)

    /**
     * Created by playSound and released and cleared by stopSound.
     */
    private var sound: MediaPlayer? = null

    /**
     * Each constructor runs init so shapePaint exists before onDraw dereferences it with !!.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    private fun init() {
        shapePaint = Paint()
        shapePaint?.style = Paint.Style.FILL
        shapePaint?.color = Color.WHITE
    }

    /**
     * Splits the width into eleven columns of width/11, with bars in columns 2, 4, 6 and 8, one
     * empty column between them and two outside. Bars grow upward from startHeight, which leaves
     * the bottom seventh of the height for the letters. Example: height 700 and optionA 30 give
     * startHeight 600 and a bar top of 600 - 30*600/100 = 420.
     */
    override fun onDraw(canvas: Canvas) {

        val height = this.height
        val width = this.width
        val horizontalPadding = width / 30
        val itemWidth = width / 11
        val verticalPadding = height / 7f
        val startHeight = height - verticalPadding

        shapePaint?.color = Color.WHITE
        val rectA = RectF()
        rectA[
                2 * itemWidth.toFloat(), startHeight - (optionA * startHeight) / 100,
                3 * itemWidth.toFloat()] = startHeight
        // The argument simplifies to optionA * startHeight / 100, which is the bar's own height,
        // and that sizes the gradient.
        setShader(startHeight - (startHeight - (optionA * startHeight) / 100))
        canvas.drawRect(rectA, shapePaint!!)

        val textPaint = TextPaint()

        // text size in pixels
        textPaint.isAntiAlias = true
        // Multiplying 18 by the display density turns an 18dp size into pixels.
        val scale = resources.displayMetrics.density
        textPaint.textSize = 18 * scale
        // text color
        textPaint.color = Color.WHITE
        textPaint.isFakeBoldText = true

        val rect = Rect()
        // The bounds of a capital A give the pixel height of a label line, used below to centre
        // the letters under the bars.
        textPaint.getTextBounds("A", 0, 1, rect)

        val heightH = rect.height()

        // A 5-pixel strip whose bottom edge is startHeight, inset by width/30 on each side. It is
        // drawn with the paint still holding A's gradient shader.
        val baseRect = RectF(
            horizontalPadding.toFloat(), height - 5 - verticalPadding, (width - horizontalPadding).toFloat(),
            startHeight
        )
        canvas.drawRect(baseRect, shapePaint!!)

        // The space below the strip minus one letter height; half of it is put above the letter so
        // the letter sits roughly centred in that space.
        val remainingHeight = height - (baseRect.bottom + heightH)
        val vrtOffset = remainingHeight / 2

        var label = "A"
        // A layout itemWidth wide with centred alignment puts the letter in the middle of its bar
        // column once the canvas is moved to that column.
        var staticLayout = StaticLayout(
            label, textPaint, itemWidth,
            Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false
        )
        // label layout, also used to lift percentages of bars hidden behind the base
        val labelLayout = staticLayout
        var offsetWidth = 2 * itemWidth
        // Saving and restoring around each translate keeps the offsets from adding up from one
        // label to the next.
        canvas.save()

        canvas.translate(offsetWidth.toFloat(), baseRect.bottom + vrtOffset)
        staticLayout.draw(canvas)
        canvas.restore()

        val rectB = RectF()
        offsetWidth = 4 * itemWidth
        rectB.set(
            offsetWidth.toFloat(), (startHeight - (optionB * startHeight) / 100),
            (5 * itemWidth).toFloat(), startHeight
        )
        setShader(startHeight - (startHeight - (optionB * startHeight) / 100))
        canvas.drawRect(rectB, shapePaint!!)

        label = "B"
        staticLayout = StaticLayout(
            label, textPaint, itemWidth,
            Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false
        )
        canvas.save()
        canvas.translate(offsetWidth.toFloat(), baseRect.bottom + vrtOffset)
        staticLayout.draw(canvas)
        canvas.restore()

        val rectC = RectF()
        offsetWidth = 6 * itemWidth
        rectC[
                offsetWidth.toFloat(), startHeight - (optionC * startHeight) / 100, (7 * itemWidth).toFloat()] = startHeight
        setShader(startHeight - (startHeight - (optionC * startHeight) / 100))
        canvas.drawRect(rectC, shapePaint!!)

        label = "C"
        staticLayout = StaticLayout(
            label, textPaint, itemWidth,
            Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false
        )
        canvas.save()
        canvas.translate(offsetWidth.toFloat(), baseRect.bottom + vrtOffset)
        staticLayout.draw(canvas)
        canvas.restore()

        val rectD = RectF()
        offsetWidth = 8 * itemWidth
        rectD.set(
            offsetWidth.toFloat(), (startHeight - (optionD * startHeight) / 100),
            (9 * itemWidth).toFloat(), startHeight
        )

        setShader(startHeight - (startHeight - (optionD * startHeight) / 100))
        canvas.drawRect(rectD, shapePaint!!)


        label = "D"
        staticLayout = StaticLayout(
            label, textPaint, itemWidth,
            Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false
        )
        canvas.save()
        canvas.translate(offsetWidth.toFloat(), baseRect.bottom + vrtOffset)
        staticLayout.draw(canvas)
        canvas.restore()

        shapePaint?.color = Color.RED

        // Percentages are drawn only once the final result is set. They use a smaller size of 10
        // times the density and sit over the same columns as the bars.
        if (showAnswer) {
            var percentOffset = 2 * itemWidth
            textPaint.textSize = 10 * scale
            textPaint.color = Color.WHITE
            staticLayout = StaticLayout(
                "$optionA%", textPaint, itemWidth,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false
            )
            canvas.save()
            // The test reduces to rectA.top >= baseRect.top, which holds when the bar is shorter
            // than the strip. In that case the percent is lifted above the strip using the letter
            // layout's height. Otherwise it sits just on top of the bar.
            canvas.translate(
                percentOffset.toFloat(),
                if (rectA.top - staticLayout.height >= baseRect.top - staticLayout.height) baseRect.top - labelLayout.height else rectA.top - staticLayout.height
            )
            staticLayout.draw(canvas)
            canvas.restore()

            percentOffset = 4 * itemWidth
            staticLayout = StaticLayout(
                "$optionB%", textPaint, itemWidth,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false
            )
            canvas.save()
            canvas.translate(
                percentOffset.toFloat(),
                if (rectB.top - staticLayout.height >= baseRect.top - staticLayout.height) baseRect.top - labelLayout.height else rectB.top - staticLayout.height
            )
            staticLayout.draw(canvas)
            canvas.restore()

            percentOffset = 6 * itemWidth
            staticLayout = StaticLayout(
                "$optionC%", textPaint, itemWidth,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false
            )
            canvas.save()

            canvas.translate(
                percentOffset.toFloat(),
                if (rectC.top - staticLayout.height >= baseRect.top - staticLayout.height) baseRect.top - labelLayout.height else rectC.top - staticLayout.height
            )
            staticLayout.draw(canvas)
            canvas.restore()

            percentOffset = 8 * itemWidth
            staticLayout = StaticLayout(
                "$optionD%", textPaint, itemWidth,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false
            )
            canvas.save()
            canvas.translate(
                percentOffset.toFloat(),
                if (rectD.top - staticLayout.height >= baseRect.top - staticLayout.height) baseRect.top - labelLayout.height else rectD.top - staticLayout.height
            )
            staticLayout.draw(canvas)
            canvas.restore()
        }
        super.onDraw(canvas)
    }

    /**
     * Builds a three-colour gradient from (0, f) to (f/7, 0) in canvas coordinates, so it does not
     * move with a bar's x position. For a bar 180 pixels tall the line runs from (0, 180) to about
     * (25.7, 0). CLAMP extends the end colours past those points.
     */
    private fun setShader(f: Float) {
        this.shapePaint?.shader = LinearGradient(
            0.0f, f, f / 7, 0.0f, intArrayOf(
                Color.parseColor("#ffad08"),
                Color.parseColor("#ffee68"),
                Color.parseColor("#fd7200")
            ),
            null, Shader.TileMode.CLAMP
        )
    }

    /**
     * Plays the sound, disables closeButton and starts all four rising animators at once. Their
     * different durations, 500 to 700 ms, keep the bars out of step. option names the bar that
     * ends with the largest share.
     */
    fun startAudiencePollAnimation(
        option: String, closeButton: View,
        circleTimer: MlylmCircleTimer
    ) {
        playSound()
        showAnswer = false

        closeButton.isEnabled = false

        valueAnimatorA.duration = 500
        valueAnimatorB.duration = 700
        valueAnimatorC.duration = 600
        valueAnimatorD.duration = 550
        // Each frame stores the animated value in the bar's field, calls circleTimer.pauseTimer
        // and asks for a redraw. Once stop is set the frame is ignored.
        valueAnimatorA.addUpdateListener {
            if (stop) {
                return@addUpdateListener
            }
            optionA = valueAnimatorA.animatedValue as Int
            circleTimer.pauseTimer()
            invalidate()
        }
        valueAnimatorB.addUpdateListener {
            if (stop) {
                return@addUpdateListener
            }
            optionB = valueAnimatorB.animatedValue as Int
            circleTimer.pauseTimer()
            invalidate()
        }
        valueAnimatorC.addUpdateListener {
            if (stop) {
                return@addUpdateListener
            }
            optionC = valueAnimatorC.animatedValue as Int
            circleTimer.pauseTimer()
            invalidate()
        }

        valueAnimatorD.addUpdateListener {
            if (stop) {
                return@addUpdateListener
            }

            optionD = valueAnimatorD.animatedValue as Int
            circleTimer.pauseTimer()
            invalidate()
        }

        valueAnimatorA.start()
        valueAnimatorB.start()
        valueAnimatorC.start()
        valueAnimatorD.start()

        valueAnimatorArev.duration = 500
        valueAnimatorBrev.duration = 700
        valueAnimatorCrev.duration = 600
        // D's falling run lasts 580 ms against 550 ms rising, so one full D cycle takes 1130 ms.
        valueAnimatorDrev.duration = 580


        valueAnimatorArev.addUpdateListener {
            if (stop) {
                return@addUpdateListener
            }
            optionA = valueAnimatorArev.animatedValue as Int
            circleTimer.pauseTimer()
            invalidate()
        }
        valueAnimatorBrev.addUpdateListener {
            if (stop) {
                return@addUpdateListener
            }
            optionB = valueAnimatorBrev.animatedValue as Int
            circleTimer.pauseTimer()
            invalidate()
        }
        valueAnimatorCrev.addUpdateListener {
            if (stop) {
                return@addUpdateListener
            }
            optionC = valueAnimatorCrev.animatedValue as Int
            circleTimer.pauseTimer()
            invalidate()
        }

        valueAnimatorDrev.addUpdateListener {
            if (stop) {
                return@addUpdateListener
            }
            optionD = valueAnimatorDrev.animatedValue as Int
            circleTimer.pauseTimer()
            invalidate()
        }

        // When A's rise ends its fall starts, unless the poll is over. The fall's own end listener
        // restarts the rise, so A moves up and down until showAnswer is set. B and C work the same
        // way.
        valueAnimatorA.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                valueAnimatorArev.startDelay = 0
                if (!showAnswer) {
                    valueAnimatorArev.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        valueAnimatorB.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (!showAnswer) {
                    valueAnimatorBrev.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        valueAnimatorC.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (!showAnswer) {
                    valueAnimatorCrev.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        // Only D's chain decides when the poll ends. count goes up after each fall starts, so D
        // completes its rise nine times. At 550 ms up and 580 ms down that is roughly 9*550 +
        // 8*580 = 9590 ms before the result shows.
        valueAnimatorD.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (count >= 8) {
                    stop = true
                    showAnswer = true

                    // The chosen bar gets 50 plus 0 to 29, and the rest is split so all four sum
                    // to 100. With max1 20 the leader is 70; max2 is drawn below 30 (say 10), max3
                    // below 20 (say 5), and max4 takes the remaining 15. Each bound passed to
                    // nextInt stays at least 1, because max2 is at most 99 minus the leader.
                    var max1 = (30 * Math.random()).toInt()
                    val maxBeforeOption1 = 50 + max1
                    Log.e("Final", "run: :: max1 :: $maxBeforeOption1")
                    val max2 = Random().nextInt(100 - maxBeforeOption1)
                    Log.e("Final", "run: :: max2 :: $max2")
                    val max3 = Random().nextInt(100 - max2 - maxBeforeOption1)

                    Log.e("Final", "run: :: max3 :: $max3")
                    val max4 = 100 - max2 - maxBeforeOption1 - max3

                    Log.e("Final", "run: :: max4 :: $max4")
                    // Puts the leader on the chosen bar and spreads the other three values over
                    // the remaining bars. For any other option string the bars keep the values the
                    // animators last wrote.
                    when (option) {
                        "A" -> {
                            optionA = max1 + 50
                            optionB = max2
                            optionC = max3
                            optionD = max4
                        }

                        "B" -> {
                            optionB = max1 + 50
                            optionC = max2
                            optionD = max3
                            optionA = max4
                        }

                        "C" -> {
                            optionC = max1 + 50
                            optionD = max2
                            optionA = max3
                            optionB = max4
                        }

                        "D" -> {
                            optionD = max1 + 50
                            optionC = max2
                            optionA = max3
                            optionB = max4
                        }
                    }
                    // The redraw is requested here because the update listeners now return early
                    // and no longer call invalidate.
                    invalidate()

                    stopSound()
                    closeButton.isEnabled = true

                } else {
                    // The poll is not over yet, so D's fall starts and this cycle is counted.
                    valueAnimatorDrev.start()
                    count = count + 1
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        // Each fall's end restarts the matching rise, closing the loop for its bar while
        // showAnswer is false.
        valueAnimatorArev.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (!showAnswer) {
                    valueAnimatorA.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        valueAnimatorBrev.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (!showAnswer) {
                    valueAnimatorB.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        valueAnimatorCrev.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (!showAnswer) {
                    valueAnimatorC.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        valueAnimatorDrev.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (!showAnswer) {
                    valueAnimatorD.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Plays the poll sound only when the sound preference is on. Otherwise sound stays null and
     * stopSound does nothing.
     */
    private fun playSound() {
        if (MlylmPrefManager.getInstance(context).sound) {
            sound = MediaPlayer.create(
                context,
                R.raw.gk21fastest_finger_first
            )
            sound!!.start()
        }
    }

    private fun stopSound() {
        // A player is stopped only if it is still playing. In both branches it is released and the
        // reference is cleared, so the next playSound creates a new player.
        if (sound != null) {
            if (sound!!.isPlaying) {
                sound!!.stop()
                sound!!.release()
                sound = null
            } else {
                sound!!.release()
                sound = null
            }
        }
    }
}
