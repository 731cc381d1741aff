/*
 * Callback pair for a file download. onSuccess receives the path and onError a message. @Keep
 * stops code shrinking from removing or renaming it.
 */
package com.dalvevan.watchcore.listeners;

import android.support.annotation.Keep;

@Keep
public interface FileDownloadListener {

    void onSuccess(String path);

    void onError(String msg);
}
