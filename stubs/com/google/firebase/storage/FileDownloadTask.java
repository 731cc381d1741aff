// Stand-in for Firebase Storage's FileDownloadTask. StorageReference.getFile returns a plain
// Task of TaskSnapshot, so only the snapshot class is needed from here.
package com.google.firebase.storage;

public class FileDownloadTask {

    private FileDownloadTask() {
    }

    public static class TaskSnapshot {

        private final StorageReference mStorage;

        TaskSnapshot(StorageReference storage) {
            mStorage = storage;
        }

        /** The reference that was downloaded. */
        public StorageReference getStorage() {
            return mStorage;
        }
    }
}
