/*
 * Sign-in presenter. The Google client must be set before use, and Google's activity result is
 * passed back through onActivityResult.
 */
package com.dalvevan.watchcore.presenter;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AuthenticationPresenter extends  BasePresenter{

    void setGoogleApiClient(GoogleApiClient googleApiClient);

    void signInAnonymously();

    void signInByGoogle(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
