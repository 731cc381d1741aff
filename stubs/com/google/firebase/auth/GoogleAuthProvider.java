// Stand-in for Firebase Authentication's GoogleAuthProvider: turns a Google ID token into a
// credential. The token is the JSON text made by the Google sign-in stand-in, for example
// {"email":"ann@example.com","name":"Ann"}.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
