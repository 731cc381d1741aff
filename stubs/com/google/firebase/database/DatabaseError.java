// Stand-in for Firebase Realtime Database's DatabaseError. The in-process database never cancels
// a listener, so nothing makes one yet; it exists for ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
