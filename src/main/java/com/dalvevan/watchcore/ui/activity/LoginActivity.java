/*
 * Builds a GoogleApiClient for Google sign-in and hands it to AuthenticationPresenterImpl, then
 * forwards button taps, lifecycle calls and activity results to the presenter. The presenter
 * reports back through onAuthenticated or onError. onAuthenticated always opens MainActivity and
 * closes this screen, whatever user it is given.
 */
package com.dalvevan.watchcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.mvpview.AuthenticationView;
import com.dalvevan.watchcore.presenter.AuthenticationPresenter;
import com.dalvevan.watchcore.presenter.AuthenticationPresenterImpl;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseUser;

/**
 * The launcher: signs in with a Google account or anonymously, then opens the main screen. A user
 * already signed in goes straight on, as the presenter reports the current user once resumed.
 */
public class LoginActivity extends AppCompatActivity implements AuthenticationView {

    private AuthenticationPresenter mAuthenticationPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Requests the email address and an ID token for the default_web_client_id string as part
        // of Google sign-in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // The client is built here but not connected; connecting and using it are left to the
        // presenter.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mAuthenticationPresenter = new AuthenticationPresenterImpl(this);
        mAuthenticationPresenter.setGoogleApiClient(googleApiClient);

        findViewById(R.id.btnGoogleSignIn_activity_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAuthenticationPresenter.signInByGoogle(LoginActivity.this);
            }
        });
        findViewById(R.id.btnAnonymousSignIn_activity_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAuthenticationPresenter.signInAnonymously();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming is when the presenter may report an already signed-in user, which sends the app
        // straight on.
        mAuthenticationPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAuthenticationPresenter.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google sign-in screen answers through this activity, so its result has to be
        // forwarded for the presenter to finish signing in.
        mAuthenticationPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAuthenticated(FirebaseUser user, String firstName, String email) {
        // Finishing removes login from the back stack, so pressing back in MainActivity does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onError(String message) {
        // Errors only show a short toast, and the buttons stay usable for another attempt.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
