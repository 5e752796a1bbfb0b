// Stand-in for StartApp (an ad service, not rebuilt here): keeps the app id it is given.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    static String appId = "";

    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
    }
}
