package com.zalvirel.malayalamgkcurrentaffairsquizapp.util

object MlylmLanguage {
    var ENGLISH = "English"
    /**
     * HINDI holds "Malayalam" and is the language returned when none is stored.
     */
    var HINDI = "Malayalam"
}
