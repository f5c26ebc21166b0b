/* Plain stand-in for Google Sign-In (play-services-auth): nobody is signed in unless a test hands GoogleSignIn.setAccount an account. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    /** The account a test handed, or null: nobody signed in. */
    public static GoogleSignInAccount account;

    /** For a test: the account the next sign-in answers with (email null: nobody). */
    public static void setAccount(String email, String id, String name, String token) {
        account = email == null ? null : new GoogleSignInAccount(email, id, name, token);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(12501, "sign in cancelled")));
        }
        return Tasks.forResult(account);
    }
}
