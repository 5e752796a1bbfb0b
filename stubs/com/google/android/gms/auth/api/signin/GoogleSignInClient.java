// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): only what the app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent() { return new Intent(ACTION_SIGN_IN); }
}
