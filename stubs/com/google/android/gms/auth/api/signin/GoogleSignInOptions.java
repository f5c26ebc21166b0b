/* Plain stand-in for Google Sign-In (play-services-auth): nobody is signed in unless a test hands GoogleSignIn.setAccount an account. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
    /** DEFAULT_SIGN_IN. */
    public static final GoogleSignInOptions m = DEFAULT_SIGN_IN;

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /** requestEmail. */
        public Builder b() {
            return this;
        }

        /** requestIdToken. */
        public Builder d(String serverClientId) {
            return this;
        }

        /** build. */
        public GoogleSignInOptions a() {
            return build();
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
