// Stand-in for Facebook Audience Network (an ad service, not rebuilt here): only what the app calls.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    /** The stand-in has no debugger to turn on. */
    public static void turnOnSDKDebugger(Context context) {}
}
