/*
 * Gives shared entry points to Firebase: getStorageReference resolves a reference at the root of a
 * fixed storage bucket, and getDatabaseReference one at the root of a fixed Realtime Database,
 * both through the default Firebase app instances.
 */
package com.dalvevan.watchcore.utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class FirebaseUtils {

    private static String bucketReal = "gs://your-project-id.appspot.com";
    private static String bucketTest = "gs://your-test-project-id.appspot.com";

    public final static StorageReference getStorageReference() {
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        return firebaseStorage.getReferenceFromUrl(bucketReal);
    }

    public final static DatabaseReference getDatabaseReference() {
        return FirebaseDatabase.getInstance().getReferenceFromUrl("https://your-project-id.firebaseio.com/");
    }
}
