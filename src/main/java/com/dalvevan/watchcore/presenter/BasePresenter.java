/*
 * Lifecycle contract: resume and pause start and stop listening, while attach and detach bind the
 * view.
 */
package com.dalvevan.watchcore.presenter;

import com.dalvevan.watchcore.mvpview.BaseView;

public interface BasePresenter {
    void onResume();

    void onPause();

    void onAttachView(BaseView view);

    void onDetachView();
}
