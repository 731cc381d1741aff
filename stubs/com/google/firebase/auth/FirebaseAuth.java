// Stand-in for Firebase Authentication's FirebaseAuth: keeps the current user in this process.
// Anonymous sign-in always succeeds; Google sign-in reads the email and name from the ID token,
// the JSON text {"email":"...","name":"..."} made by the Google sign-in stand-in (a token that
// is not such JSON, or has no email, fails the task). Auth state listeners are called on the
// main thread once after being added and after every sign-in and sign-out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth sInstance;

    private final List<AuthStateListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser mUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /** The signed-in user, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        return mUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(true, null, null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email;
        String name;
        try {
            if (credential.mIdToken == null) throw new JSONException("no ID token");
            JSONObject token = new JSONObject(credential.mIdToken);
            email = token.getString("email");
            name = token.isNull("name") ? null : token.getString("name");
            if (email.isEmpty()) throw new JSONException("empty email");
        } catch (JSONException e) {
            TaskCompletionSource<AuthResult> failed = new TaskCompletionSource<>();
            failed.setException(new IllegalArgumentException(
                    "Unreadable Google ID token: " + credential.mIdToken, e));
            return failed.getTask();
        }
        return signIn(new FirebaseUser(false, email, name));
    }

    public void signOut() {
        mUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        mUser = user;
        notifyListeners();
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : mListeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
