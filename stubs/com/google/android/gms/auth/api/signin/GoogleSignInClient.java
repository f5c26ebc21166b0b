/* Plain stand-in for Google Sign-In (play-services-auth): nobody is signed in unless a test hands GoogleSignIn.setAccount an account. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class);
    }

    /** Nothing to refresh. */
    public void silentSignIn() {
    }
}
