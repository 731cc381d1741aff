// Stand-in for Firebase Storage's StorageReference: an object path in the bucket, which is the
// folder named by the system property firebase.storage.dir. Downloads read the file under that
// folder on a background thread and fail with FileNotFoundException when it is missing.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String mBucket;
    private final String mPath;

    StorageReference(String bucket, String path) {
        mBucket = bucket;
        mPath = FirebaseStorage.normalize(path);
    }

    public StorageReference child(String path) {
        return new StorageReference(mBucket, mPath + "/" + path);
    }

    /** The last part of the path; empty for the root. */
    public String getName() {
        return mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    /** The object path with a leading slash, as in "/watchfaces/a.png". */
    public String getPath() {
        return "/" + mPath;
    }

    /** Copies the object to destination. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(final File destination) {
        final TaskCompletionSource<FileDownloadTask.TaskSnapshot> source =
                new TaskCompletionSource<>();
        FirebaseStorage.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Files.copy(existing().toPath(), destination.toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                    source.setResult(new FileDownloadTask.TaskSnapshot(StorageReference.this));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    /** The object's bytes; fails when it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
        final TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        FirebaseStorage.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    File object = existing();
                    if (object.length() > maxDownloadSizeBytes) {
                        throw new IOException(getPath() + " is larger than "
                                + maxDownloadSizeBytes + " bytes");
                    }
                    source.setResult(Files.readAllBytes(object.toPath()));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    /** An http URL of the object on the stand-in's loopback server (127.0.0.1). */
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        FirebaseStorage.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    existing();
                    source.setResult(Uri.parse("http://127.0.0.1:" + FirebaseStorage.serverPort()
                            + "/" + Uri.encode(mPath, "/")));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    @Override
    public String toString() {
        return "gs://" + mBucket + getPath();
    }

    private File existing() throws IOException {
        File object = FirebaseStorage.objectFile(mPath);
        if (object == null) {
            throw new FileNotFoundException("Object does not exist at location " + toString());
        }
        return object;
    }
}
