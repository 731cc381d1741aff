/*
 * Callback that receives a changed setting by key, overloaded for int, boolean and String values.
 */
package com.dalvevan.watchcore.utils;

import android.support.annotation.Keep;

@Keep
public interface WatchFaceSettingsListener {
    public void updateSettings(String key, int newValue);
    public void updateSettings(String key, boolean newValue);
    public void updateSettings(String key, String newValue);
}
