/*
 * Starts the Audience Network SDK when it reports that it is not yet initialized. It first turns
 * on the SDK debugger, then builds the init settings with a new instance of this class as
 * listener. That listener's onInitialized only logs the result message, so nothing waits on the
 * outcome.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.util

import android.content.Context
import android.util.Log

import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds

class MlylmAudienceNetworkInitializeHelper : AudienceNetworkAds.InitListener{

    companion object {
        fun initialize(context: Context){
            if (!AudienceNetworkAds.isInitialized(context)) {

                // Turn on the SDK debugger for this context.
                AdSettings.turnOnSDKDebugger(context)

                // Initialize the Audience Network SDK
                AudienceNetworkAds.buildInitSettings(context)
                        .withInitListener(MlylmAudienceNetworkInitializeHelper())
                        .initialize()
            }
        }
    }

    override fun onInitialized(result: AudienceNetworkAds.InitResult) {
        Log.e("FBAudienceNetwork", result.message)
    }
 }
