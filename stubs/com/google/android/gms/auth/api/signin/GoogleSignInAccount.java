// Stand-in for Google Play services' GoogleSignInAccount. The ID token is the JSON object
// {"email":"<email>","name":"<display name>"} (no "name" without a display name), which the
// Firebase auth stand-in reads back.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final String mEmail;
    private final String mDisplayName;
    private final String mIdToken;

    public GoogleSignInAccount(String email, String displayName) {
        mEmail = email;
        mDisplayName = displayName;
        try {
            JSONObject token = new JSONObject();
            token.put("email", email);
            if (displayName != null) {
                token.put("name", displayName);
            }
            mIdToken = token.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
