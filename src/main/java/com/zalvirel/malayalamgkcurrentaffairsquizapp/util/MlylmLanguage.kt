package com.zalvirel.malayalamgkcurrentaffairsquizapp.util

object MlylmLanguage {
    var ENGLISH = "English"
    /**
     * The language returned when none is stored.
     */
    var MALAYALAM = "Malayalam"
}
