/*
 * Callback for being told that the named permission changed.
 */
package com.dalvevan.watchcore.utils;

import android.support.annotation.Keep;

@Keep
public interface PermissionInterface {
    void permissionChange(String permission);
}
