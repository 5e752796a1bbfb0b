/*
 * Callback with a single hook for when a timer runs out.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.view

interface MlylmShapeListner {

    fun onTimeEnd()

}
