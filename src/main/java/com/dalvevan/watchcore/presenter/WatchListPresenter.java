/*
 * Watch list presenter that loads faces by category and adds onStop.
 */
package com.dalvevan.watchcore.presenter;

public interface WatchListPresenter extends BasePresenter{

    void getWatchFaces(String category);

    void onStop();

}
