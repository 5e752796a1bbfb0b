/*
 * A RelativeLayout that is measured as a square from its height and then resizes its first eight
 * children. Every constructor posts the same block, which runs after construction, when height is
 * still 0. The block sets children 0 to 3 to half the side and children 4 to 7 to 60% of that. It
 * then asks for a new layout so the changed params apply. A change to the sizing has to be made in
 * all four constructors.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout

class MlylmSquareView : RelativeLayout {

    constructor(context: Context) : super(context){
        post {
            // With fewer than eight children nothing is resized, and children past index 7 keep
            // their own sizes either way.
            if (childCount >= 8) {
                // Example: height 400 gives half 200, so the first four children are 200 x 200 px.
                val half = height / 2f
                for (i in 0..3) {
                    val child = getChildAt(i)
                    val lb: ViewGroup.LayoutParams = child.layoutParams
                    lb.width = half.toInt()
                    lb.height = half.toInt()
                }
                // Continuing the example, small = 200 * 60 / 100 = 120, so the next four are 120 x
                // 120 px; toInt drops any fraction, so 120.3 becomes 120.
                val small = (half * 60) / 100
                for (i in 4..7) {
                    val child = getChildAt(i)
                    val lb: ViewGroup.LayoutParams = child.layoutParams
                    lb.width = small.toInt()
                    lb.height = small.toInt()
                }
                // Editing layoutParams in place doesn't trigger a layout by itself, so without
                // this the new sizes would wait for some unrelated layout pass.
                requestLayout()
            }
        }
    }

    /**
     * The same posted sizing block as the first constructor; this one runs when the view is
     * inflated from XML.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet){
        post {
            if (childCount >= 8) {
                val half = height / 2f
                for (i in 0..3) {
                    val child = getChildAt(i)
                    val lb: ViewGroup.LayoutParams = child.layoutParams
                    lb.width = half.toInt()
                    lb.height = half.toInt()
                }
                val small = (half * 60) / 100
                for (i in 4..7) {
                    val child = getChildAt(i)
                    val lb: ViewGroup.LayoutParams = child.layoutParams
                    lb.width = small.toInt()
                    lb.height = small.toInt()
                }
                requestLayout()
            }
        }
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr){
        post {
            if (childCount >= 8) {
                val half = height / 2f
                for (i in 0..3) {
                    val child = getChildAt(i)
                    val lb: ViewGroup.LayoutParams = child.layoutParams
                    lb.width = half.toInt()
                    lb.height = half.toInt()
                }
                val small = (half * 60) / 100
                for (i in 4..7) {
                    val child = getChildAt(i)
                    val lb: ViewGroup.LayoutParams = child.layoutParams
                    lb.width = small.toInt()
                    lb.height = small.toInt()
                }
                requestLayout()
            }
        }
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes){
        post {
            if (childCount >= 8) {
                val half = height / 2f
                for (i in 0..3) {
                    val child = getChildAt(i)
                    val lb: ViewGroup.LayoutParams = child.layoutParams
                    lb.width = half.toInt()
                    lb.height = half.toInt()
                }
                val small = (half * 60) / 100
                for (i in 4..7) {
                    val child = getChildAt(i)
                    val lb: ViewGroup.LayoutParams = child.layoutParams
                    lb.width = small.toInt()
                    lb.height = small.toInt()
                }
                requestLayout()
            }
        }
    }

    // Keeps the view square, sized by its height
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the height spec as the width spec too means the width the parent offers is
        // ignored: an exact height of 400 gives a 400 x 400 view.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }
}
