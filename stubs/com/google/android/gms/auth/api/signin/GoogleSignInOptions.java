// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): only what the app calls.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {}

        public Builder requestScopes(Scope... scopes) { return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
