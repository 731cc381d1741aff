// Stand-in for Google Play services' Auth entry point: the Google sign-in API.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    private static final class SignInApi implements GoogleSignInApi {
        private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        private static final int SIGN_IN_CANCELLED = 12501;

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_EMAIL);
            if (TextUtils.isEmpty(email)) {
                // Missing data or a missing email always gives the cancelled code here; the
                // library can report other failure codes as well.
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "sign-in cancelled"));
            }
            String displayName = data.getStringExtra(EXTRA_ACCOUNT_DISPLAY_NAME);
            return new GoogleSignInResult(new GoogleSignInAccount(email, displayName), Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            // Nothing is revoked: the result is always success.
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    }
}
