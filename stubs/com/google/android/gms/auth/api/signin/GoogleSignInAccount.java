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

    /** getIdToken. */
    public String m0() {
        return token;
    }

    /** getEmail. */
    public String b0() {
        return email;
    }

    /** getDisplayName. */
    public String S() {
        return name;
    }

    /** getGivenName. */
    public String k0() {
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    /** getFamilyName. */
    public String j0() {
        int space = name.indexOf(' ');
        return space < 0 ? "" : name.substring(space + 1);
    }

    /** getId. */
    public String l0() {
        return id;
    }

    /** getPhotoUrl: the account has no photo. */
    public Uri n0() {
        return Uri.EMPTY;
    }

    public Uri getPhotoUrl() {
        return n0();
    }
}
