/*
 * Holds the ad-network IDs and the update flag in one shared instance, reached through the
 * companion's singleton, since the constructor is private.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.util

class MlylmAdsId private constructor(){
    var googleAdMobAppId: String? = ""
    var googleAdMobInterstitialId: String? = ""
    var fbInterstitialAdId: String? = ""
    var startappInterstitialAdId: String? = ""
    var isUpdateAvailable: Boolean = false

    companion object {
        var singleton:MlylmAdsId = MlylmAdsId()
    }
}
