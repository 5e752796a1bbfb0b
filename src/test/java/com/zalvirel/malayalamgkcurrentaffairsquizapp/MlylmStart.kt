package com.zalvirel.malayalamgkcurrentaffairsquizapp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: runs the stand-in server, launches the splash on Robolectric, lets it run its course
 * and prints the screen it ends on. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class MlylmStart {
    @Test
    fun start() {
        MlylmHost.reset()
        val (splash, next) = MlylmHost.launch()
        val screen = if (next != null) MlylmHost.start<MlylmMainActivity>(next) else splash
        val sheet = screen.supportFragmentManager.findFragmentByTag("Dialog")
        println("Screen: " + screen.javaClass.simpleName + (sheet?.let { " with " + it.javaClass.simpleName } ?: ""))
    }
}
