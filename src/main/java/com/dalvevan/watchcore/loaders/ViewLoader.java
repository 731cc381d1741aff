/*
 * Loader that downloads a file from a URL into the cache directory and loads it with
 * DexClassLoader. It then creates the named class through its Context constructor and delivers the
 * object as a View. The URL, class name and file name are read from the Bundle keys below. Each
 * forceLoad starts a background task, and onPostExecute returns the View through deliverResult. If
 * anything fails, the loader dismisses the given progress dialog and shows an error toast.
 */
package com.dalvevan.watchcore.loaders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalvevan.watchcore.R;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;

public class ViewLoader extends Loader<View> {

    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_CLASS_NAME = "KEY_CLASS_NAME";
    public static final String KEY_FILE_NAME = "KEY_FILE_NAME";

    private final String TAG = getClass().getSimpleName();
    private final ProgressDialog mProgressDialog;
    private final Context mContext;

    private String mUrl;
    private String mClassName;
    private String mFileName;

    private GetClassFileTask mGetClassFileTask;

    /**
     * With null args the three fields stay null, and the download then fails inside
     * doInBackground.
     */
    public ViewLoader(Context context, Bundle args, ProgressDialog progressDialog) {
        super(context);
        mProgressDialog = progressDialog;
        mContext = context;
        if (args != null) {
            mUrl = args.getString(KEY_URL);
            mClassName = args.getString(KEY_CLASS_NAME);
            mFileName = args.getString(KEY_FILE_NAME);
        }
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        Log.d(TAG, " onForceLoad");

        // A cancelled AsyncTask does not run onPostExecute, so only the newest task can deliver a
        // result.
        if (mGetClassFileTask != null) {
            mGetClassFileTask.cancel(true);
        }

        mGetClassFileTask = new GetClassFileTask();
        // Runs on the shared thread pool instead of AsyncTask's default serial executor, so other
        // queued AsyncTasks do not hold it up.
        mGetClassFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUrl);
    }

    /**
     * Called from onPostExecute on the main thread, which is where deliverResult must be called.
     */
    void getResultFromTask(View object) {
        deliverResult(object);
    }

    class GetClassFileTask extends AsyncTask<String, Void, File> {

        /**
         * Returns the saved file only on HTTP 200. Any other status or an IOException returns
         * null.
         */
        @Override
        protected File doInBackground(String... sUrl) {
            InputStream inputStream = null;
            OutputStream os = null;
            HttpURLConnection conn = null;
            File resultFile = null;

            try {
                URL url = new URL(sUrl[0]);
                Log.d(TAG, "url: " + url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    Log.d(TAG, "ViewLoader fileName: " + mFileName);
                    // Saved under mFileName in the app cache directory, replacing any earlier file
                    // of the same name.
                    resultFile = new File(getContext().getCacheDir(), mFileName);
                    Log.d(TAG, "ViewLoader resultFile: " + resultFile);
                    os = new FileOutputStream(resultFile);
                    byte[] buffer = new byte[4096];

                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }

                    // Closed before returning so the file is complete. The finally block may close
                    // it a second time, and closing a closed stream has no further effect.
                    os.close();
                    Log.d(TAG, "file: " + resultFile);
                    return resultFile;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            Log.d(TAG, "onPostExecute file: " + file);
            // Private app directory where DexClassLoader writes its optimized output.
            String dex_dir = getContext().getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
            // The app's own class loader is the parent, so the loaded class shares Context and
            // View with the app.
            ClassLoader parent = getClass().getClassLoader();
            try {
                DexClassLoader loader = new DexClassLoader(file.getAbsolutePath(), dex_dir, null, parent);
                Class c = loader.loadClass(mClassName);
                Log.d(TAG, "class : " + c.toString());
                // The class must have a public constructor taking a Context. If the object is not
                // a View, the cast below throws ClassCastException, which is caught here too.
                Constructor ctor = c.getConstructor(Context.class);
                Object preview = ctor.newInstance(mContext);
                Log.d(TAG, "object : " + preview);
                getResultFromTask((View) preview);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The dialog and toast are shown only while the owning activity exists and is not
                // finishing. With no owner activity set, nothing is shown.
                Activity activity = mProgressDialog.getOwnerActivity();
                if (activity != null && !activity.isFinishing()) {
                    mProgressDialog.dismiss();
                    Toast.makeText(getContext(), getContext().getString(R.string.error_downloading), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
