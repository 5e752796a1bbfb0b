// Stand-in for Facebook Audience Network (an ad service, not rebuilt here): only what the app calls.
package com.facebook.ads;

public interface Ad {
}
