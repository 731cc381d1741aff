/*
 * Sign-in callback; the name and email may be null.
 */
package com.dalvevan.watchcore.mvpview;

import com.google.firebase.auth.FirebaseUser;

public interface AuthenticationView extends BaseView {

    void onAuthenticated(FirebaseUser user, String firstName, String email);
}
