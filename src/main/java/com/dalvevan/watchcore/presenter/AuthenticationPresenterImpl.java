/*
 * Signs users in through Firebase Auth, either anonymously or with a Google account whose ID token
 * becomes a Firebase credential. For Google, signInByGoogle opens Google's sign-in screen, the
 * host forwards the result to onActivityResult, and handleSignInResult keeps the account and calls
 * loginWithGoogle. Success in both cases reaches the view through the auth state listener added in
 * onResume and removed in onPause. setGoogleApiClient must be called before onResume, onPause or
 * signInByGoogle, because they use the client without a null check.
 */
package com.dalvevan.watchcore.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dalvevan.watchcore.mvpview.AuthenticationView;
import com.dalvevan.watchcore.mvpview.BaseView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class AuthenticationPresenterImpl implements AuthenticationPresenter{

    /**
     * onActivityResult acts only when the host returns this same code.
     */
    public static final int RC_GOOGLE_LOGIN = 1;

    private AuthenticationView mView;
    private FirebaseAuth mFirebaseAuth;

    private FirebaseAuth.AuthStateListener mAuthStateListener;
    private GoogleApiClient mLoginGoogleApiClient;
    /**
     * Kept after a Google sign-in so the listener can report a name and email.
     */
    private GoogleSignInAccount mGoogleSignInAccount;
    private String TAG = AuthenticationPresenter.class.getSimpleName();


    public AuthenticationPresenterImpl(AuthenticationView mView) {
        this.mView = mView;
        mFirebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public void onResume() {
        // A new listener is made on every resume, and onPause removes only the latest one, so
        // resume and pause calls must alternate. Firebase also calls a listener when it is added,
        // so a user who is already signed in is reported right away.
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                if (firebaseUser != null) {
                    // Name and email come only from a retained Google account, whether or not the
                    // client has reconnected yet. Otherwise, as with anonymous sign-in, both are null.
                    if(mGoogleSignInAccount != null){
                        // The email is lowercased before it reaches the view.
                        String unprocessedEmail = mGoogleSignInAccount.getEmail().toLowerCase();
                        String firstName = mGoogleSignInAccount.getDisplayName();


                        mView.onAuthenticated(firebaseUser, firstName, unprocessedEmail);
                    }else{
                        mView.onAuthenticated(firebaseUser, null, null);
                    }

                }
            }
        };
        mFirebaseAuth.addAuthStateListener(mAuthStateListener);

        // Connects only when the client is idle, so repeated resumes do not start a second
        // connection.
        if (!mLoginGoogleApiClient.isConnecting() && !mLoginGoogleApiClient.isConnected()) {
            mLoginGoogleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        mFirebaseAuth.removeAuthStateListener(mAuthStateListener);

        if (mLoginGoogleApiClient.isConnecting() || mLoginGoogleApiClient.isConnected()) {
            mLoginGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onAttachView(BaseView view) {
        Log.d(TAG, "onAttachView: ");
        // A view that is not an AuthenticationView throws ClassCastException here.
        mView = (AuthenticationView) view;
    }

    @Override
    public void onDetachView() {
        Log.d(TAG, "onDetachView: ");
        mView = null;
    }

    @Override
    public void setGoogleApiClient(GoogleApiClient mLoginGoogleApiClient) {
        this.mLoginGoogleApiClient = mLoginGoogleApiClient;
    }

    @Override
    public void signInAnonymously() {
        // A successful sign-in is reported through the auth state listener, not here.
        mFirebaseAuth.signInAnonymously();
    }

    @Override
    public void signInByGoogle(Activity activity) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mLoginGoogleApiClient);
        // Google's result comes back through the host activity with RC_GOOGLE_LOGIN, which the
        // host must pass on to onActivityResult.
        activity.startActivityForResult(signInIntent, RC_GOOGLE_LOGIN);
    }

    private void loginWithGoogle(String token) {
        // Only the ID token is passed. Success arrives through the auth state listener, a
        // failure here.
        AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
        mFirebaseAuth.signInWithCredential(credential).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "loginWithGoogle: " + e);
                if (mView != null) mView.onError("Google Sign In Error");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode: "+requestCode+" resultCode: "+resultCode+" intent: "+data);
        // Other request codes are ignored, so the host can forward all of its results.
        if (requestCode == RC_GOOGLE_LOGIN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * A null result does nothing. A success without an ID token reports nothing, and a failure
     * sends an error to the view.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            Log.d(TAG, "handleSignInResult:" + result.getStatus().toString());
            if (result.isSuccess()) {
                // Signed in successfully to retrieve the accounts ID Token
                mGoogleSignInAccount = result.getSignInAccount();
                if (mGoogleSignInAccount != null &&
                        !TextUtils.isEmpty(mGoogleSignInAccount.getIdToken())) {
                    loginWithGoogle(mGoogleSignInAccount.getIdToken());
                }
            } else {
                Log.d(TAG, "handleSignInResult: NOT IS SUCCESS");
                Log.d(TAG, "handleSignInResult: "+ result.getStatus().toString());
                mView.onError("Google Sign In Error");
            }
        }

    }
}
