/*
 * Drives LoginActivity and MainActivity under Robolectric and checks, after each sign-in path,
 * which user FirebaseAuth holds and which activity is started next. The Google path is completed
 * by feeding the picker's activity result back by hand, with account extras on success and no data
 * on cancel.
 */
package com.dalvevan.watchcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalvevan.watchcore.ui.activity.LoginActivity;
import com.dalvevan.watchcore.ui.activity.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start and sign in. */
public class LoginTest extends AppTestBase {

    private LoginActivity startLogin() {
        // setup runs create, start, resume and the first layout; the idle after it runs callbacks
        // posted to the main looper, such as the auth check.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void anonymousSignInOpensMainScreen() {
        LoginActivity activity = startLogin();
        activity.findViewById(R.id.btnAnonymousSignIn_activity_login).performClick();
        idle();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(MainActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleSignInUsesTheAccountThePickerReturns() {
        LoginActivity activity = startLogin();
        activity.findViewById(R.id.btnGoogleSignIn_activity_login).performClick();
        // The Google button starts the account picker for a result; its intent is kept so the
        // result is delivered to the matching request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ACCOUNT_EMAIL, GOOGLE_EMAIL)
                .putExtra(GoogleSignInApi.EXTRA_ACCOUNT_DISPLAY_NAME, "Ann"));
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertFalse(user.isAnonymous());
        assertEquals(GOOGLE_EMAIL, user.getEmail());
        assertEquals(MainActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void failedGoogleSignInReportsItsError() {
        LoginActivity activity = startLogin();
        activity.findViewById(R.id.btnGoogleSignIn_activity_login).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled picker with no data makes the activity show its error toast, stay open and
        // leave no user signed in.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Google Sign In Error", ShadowToast.getTextOfLatestToast());
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signedInUserGoesStraightOnAndSigningOutReturns() {
        // Signing in before the login screen starts makes it forward to the main screen without
        // any click.
        signInAnonymously();
        LoginActivity login = startLogin();
        assertEquals(MainActivity.class.getName(), nextStartedActivity(login).getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Signing out while MainActivity is live is enough for it to open the login screen and
        // finish; the idle lets the auth change reach it.
        FirebaseAuth.getInstance().signOut();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(main.get()).getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }
}
