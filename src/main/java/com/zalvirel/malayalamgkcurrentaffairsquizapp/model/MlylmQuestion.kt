package com.zalvirel.malayalamgkcurrentaffairsquizapp.model

import android.util.Log

/**
 * One question row: ans holds the letter ("A" to "D") of the right option.
 */
class MlylmQuestion {
    var id: Int = 0
    var question: String? = null
    var ans: String? = null
    var optionA: String? = null
    var optionB: String? = null
    var optionC: String? = null
    var optionD: String? = null

    fun prettyPrint() {
        Log.e("MlylmQuestion", "id :: $id question :: $question A :: $optionA B :: $optionB C :: $optionC D :: $optionD ans :: $ans")
    }
}
