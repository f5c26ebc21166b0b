/* Plain stand-in for Google Sign-In (play-services-auth): nobody is signed in unless a test hands GoogleSignIn.setAccount an account. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email, id, name, token;

    GoogleSignInAccount(String email, String id, String name, String token) {
        this.email = email;
        this.id = id;
        this.name = name;
        this.token = token;
    }

    public String getIdToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return name;
    }

    public String getGivenName() {
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    public String getFamilyName() {
        int space = name.indexOf(' ');
        return space < 0 ? "" : name.substring(space + 1);
    }

    public String getId() {
        return id;
    }

    /** The account has no photo. */
    public Uri getPhotoUrl() {
        return Uri.EMPTY;
    }
}
