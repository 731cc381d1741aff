/*
 * Loads and rotates a bitmap from a Uri on a worker thread, then delivers it to an
 * OnBitmapCreatedListener on the main thread. setListener must precede execute, as both phases
 * call the listener.
 */
package com.dalvevan.watchcore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

public class BitmapFromUriTask extends AsyncTask<Uri, Void, Bitmap> {

    private Context mContext;
    private OnBitmapCreatedListener mListener;

    public BitmapFromUriTask(Context context) {
        mContext = context;
    }

    public final void setListener(OnBitmapCreatedListener listener) {
        mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        Uri uri = params[0];
        Bitmap bitmap = null;
        try {
            bitmap = Utils.getBitmapFromUri(uri, mContext);
            bitmap = Utils.rotateImage(bitmap, uri);
        } catch (IOException e) {
            // Called on the worker thread; onPostExecute still runs afterward, passing null or, if
            // rotation failed, the unrotated bitmap.
            mListener.onError(e.getMessage());
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        mListener.onBitmapCreated(bitmap);
    }

    public interface OnBitmapCreatedListener {
        void onBitmapCreated(Bitmap result);

        void onError(String message);
    }
}
