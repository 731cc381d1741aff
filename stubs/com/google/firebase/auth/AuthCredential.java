// Stand-in for Firebase Authentication's AuthCredential: holds the Google ID token (and access
// token) that FirebaseAuth.signInWithCredential reads.
package com.google.firebase.auth;

public class AuthCredential {

    final String mIdToken;
    final String mAccessToken;

    AuthCredential(String idToken, String accessToken) {
        mIdToken = idToken;
        mAccessToken = accessToken;
    }
}
