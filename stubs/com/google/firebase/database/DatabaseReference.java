// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-process tree
// of FirebaseDatabase. Writes apply at once, then the listeners hear about them.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, false, null);
    }

    /** The path may hold several keys separated by slashes, as in "version_2_7/posts". */
    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, split(mPath, path));
    }

    /** Stores a String, Boolean, number or map; null removes the node. Missing parents appear. */
    public Task<Void> setValue(Object value) {
        mDatabase.write(mPath, FirebaseDatabase.node(value));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
