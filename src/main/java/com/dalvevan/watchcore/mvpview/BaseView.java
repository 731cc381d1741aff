/*
 * Error callback inherited by every view interface here.
 */
package com.dalvevan.watchcore.mvpview;

public interface BaseView {

    void onError(String message);
}
