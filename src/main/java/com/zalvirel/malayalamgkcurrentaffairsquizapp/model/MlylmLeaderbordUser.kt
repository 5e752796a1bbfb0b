package com.zalvirel.malayalamgkcurrentaffairsquizapp.model

class MlylmLeaderbordUser(var id: Int, var userName: String?, var createdAt: String?,
                     var isAudiencePoll: Boolean, var isFiftyFifty: Boolean, var isPhoneFriend: Boolean,
                     var isSwap: Boolean, var isGameQuit: Boolean,
                     var language: String?, var winPrice: String?) {

    /**
     * Counts the four lifelines that are set; isGameQuit is not one of them, so the result runs
     * from 0 to 4.
     */
    fun countLifeLines(): Int {
        var count = 0
        if (isSwap) count++
        if (isFiftyFifty) count++
        if (isAudiencePoll) count++
        if (isPhoneFriend) count++
        return count
    }
}
