// Stand-in for StartApp (an ad service, not rebuilt here): only what the app calls.
package com.startapp.sdk.adsbase;

public class Ad {
}
