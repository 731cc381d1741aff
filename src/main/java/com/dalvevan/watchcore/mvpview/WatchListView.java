/*
 * Receives the loaded watch faces for a list screen.
 */
package com.dalvevan.watchcore.mvpview;

import com.dalvevan.watchcore.model.WatchFace;

import java.util.List;

public interface WatchListView extends BaseView {

    void onWatchFacesLoaded(List<WatchFace> watchFaces);
}
