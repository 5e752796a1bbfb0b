// Stand-in for StartApp (an ad service, not rebuilt here): once initialised with a non-empty id an
// ad is displayed, then hidden, on the main looper; otherwise it reports not displayed.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {}

    public static void disableSplash() {}

    public boolean showAd(AdDisplayListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (StartAppSDK.appId == null || StartAppSDK.appId.isEmpty()) {
            main.post(() -> listener.adNotDisplayed(this));
            return false;
        }
        main.post(() -> {
            listener.adDisplayed(this);
            main.post(() -> listener.adHidden(this));
        });
        return true;
    }
}
