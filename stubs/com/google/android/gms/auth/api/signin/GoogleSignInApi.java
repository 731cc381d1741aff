// Stand-in for Google Play services' GoogleSignInApi. The account picker is the host's part: it
// answers the sign-in intent with RESULT_OK and the account in the two extras declared here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    String EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.auth.extra.ACCOUNT_EMAIL";
    String EXTRA_ACCOUNT_DISPLAY_NAME = "com.google.android.gms.auth.extra.ACCOUNT_DISPLAY_NAME";

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> revokeAccess(GoogleApiClient client);
}
