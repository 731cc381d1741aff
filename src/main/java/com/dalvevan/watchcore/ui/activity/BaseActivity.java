/*
 * Registers a Firebase auth-state listener between onStart and onStop. When no user is signed in,
 * it opens LoginActivity and finishes the current screen. Subclasses that override onStart or
 * onStop must call super to keep the listener.
 */
package com.dalvevan.watchcore.ui.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * A screen for signed-in users: while it is started, signing out returns to LoginActivity.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private FirebaseAuth.AuthStateListener mAuthStateListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            // A null current user means signed out. Signed-in changes are ignored.
            if (firebaseAuth.getCurrentUser() == null) {
                startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                // Finishing removes this screen, so pressing back from the login screen does not
                // return to it.
                finish();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // FirebaseAuth calls a new listener once with the current state, so a screen started while
        // signed out is redirected at once.
        FirebaseAuth.getInstance().addAuthStateListener(mAuthStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the listener here keeps a stopped screen from reacting, and from holding the
        // activity through the listener.
        FirebaseAuth.getInstance().removeAuthStateListener(mAuthStateListener);
    }
}
