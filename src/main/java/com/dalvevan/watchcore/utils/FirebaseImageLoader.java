package com.dalvevan.watchcore.utils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Lets Glide load images straight from Firebase Storage: streams the object a StorageReference
 * names.
 */
public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    private static final long MAX_IMAGE_BYTES = 10 * 1024 * 1024;

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference reference, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // Glide calls this on its own worker thread, where waiting for the task is allowed.
                return new ByteArrayInputStream(Tasks.await(reference.getBytes(MAX_IMAGE_BYTES)));
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                return reference.getPath();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
