// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): there is no account until one
// signs in through completeSignIn, which stands for the service's own sign-in screen. The account
// is kept in the app's private preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GoogleSignIn {
    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("standin_signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = store(context).getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /** What the sign-in screen does when a user picks an account. */
    public static void completeSignIn(Context context, String email) {
        store(context).edit().putString("email", email).commit();
    }
}
