// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Collections;
import java.util.Map;

public class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete(InitializationStatus status);
    }

    public static class AdapterStatus {
        public String getDescription() { return "stand-in"; }
        public int getLatency() { return 0; }
    }

    public static class InitializationStatus {
        public Map<String, AdapterStatus> getAdapterStatusMap() {
            return Collections.singletonMap("standin", new AdapterStatus());
        }
    }

    /** Reports completion on the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
