// Stand-in for Firebase Authentication's FirebaseUser: an anonymous user (no email, no name) or
// a Google user whose email and name came from the ID token.
package com.google.firebase.auth;

public class FirebaseUser {

    private final boolean mAnonymous;
    private final String mEmail;
    private final String mDisplayName;

    FirebaseUser(boolean anonymous, String email, String displayName) {
        mAnonymous = anonymous;
        mEmail = email;
        mDisplayName = displayName;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
