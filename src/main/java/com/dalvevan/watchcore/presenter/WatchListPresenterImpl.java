/*
 * Keeps one value listener on the "watches" node and, on each snapshot, rebuilds the full list of
 * faces in the current category and hands it to the attached view. getWatchFaces stores the
 * category and attaches the listener. onResume attaches it again only after a category has been
 * requested, and onPause and onStop detach it. mIsListening keeps attach and detach from being
 * doubled. The view can be swapped or cleared at any time, and results that arrive with no view
 * attached are dropped.
 */
package com.dalvevan.watchcore.presenter;

import android.util.Log;

import com.dalvevan.watchcore.model.WatchFace;
import com.dalvevan.watchcore.mvpview.BaseView;
import com.dalvevan.watchcore.mvpview.WatchListView;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.dalvevan.watchcore.utils.WatchCoreConstant;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads "watches" and hands the view the faces of one category, again on every change while the
 * listener is attached.
 */
public class WatchListPresenterImpl implements WatchListPresenter {

    private String TAG = WatchListPresenter.class.getSimpleName();
    private WatchListView mView;
    private DatabaseReference mWatchesRef;
    private String mCategory;
    /**
     * This flag mirrors whether mWatchesListener is registered on mWatchesRef, so repeated add or
     * remove calls do nothing.
     */
    private boolean mIsListening;

    /**
     * Each snapshot holds every face, so the list is rebuilt from scratch with no diffing, and the
     * view always gets a fresh list, possibly empty.
     */
    private ValueEventListener mWatchesListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            List<WatchFace> watchFaces = new ArrayList<>();
            for (DataSnapshot watchSnapshot : dataSnapshot.getChildren()) {
                WatchFace watchFace = watchSnapshot.getValue(WatchFace.class);
                if (isInCategory(watchFace)) {
                    watchFaces.add(watchFace);
                }
            }
            // With the view detached, the snapshot is read and then discarded.
            if (mView != null) {
                mView.onWatchFacesLoaded(watchFaces);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Cancellation is only logged, and the view is not told, so a loading view stays as it
            // was.
            Log.d(TAG, "onCancelled: " + databaseError.getMessage());
        }
    };

    public WatchListPresenterImpl(WatchListView view) {
        mView = view;
        // The reference is fixed at construction, and every listen reads the same node whatever
        // the category.
        mWatchesRef = FirebaseUtils.getDatabaseReference().child(WatchCoreConstant.FIREBASE_LOCATION_WATCHES);
    }

    /**
     * "All" lists every face; another category the faces whose categories map holds it as true.
     */
    private boolean isInCategory(WatchFace watchFace) {
        if (WatchCoreConstant.WATCH_FACE_CATEGORY_ALL.equals(mCategory)) {
            return true;
        }
        // A face is listed only if its map holds exactly true for the category. With categories
        // {"sport": true, "new": false} it appears under "sport" but not under "new", and a
        // missing key or a null map excludes it.
        return watchFace.getCategories() != null && Boolean.TRUE.equals(watchFace.getCategories().get(mCategory));
    }

    @Override
    public void getWatchFaces(String category) {
        // The category is set before attaching, so the first snapshot is filtered with it.
        mCategory = category;
        addWatchesListener();
    }

    private void addWatchesListener() {
        if (!mIsListening) {
            mWatchesRef.addValueEventListener(mWatchesListener);
            mIsListening = true;
        }
    }

    private void removeWatchesListener() {
        if (mIsListening) {
            mWatchesRef.removeEventListener(mWatchesListener);
            mIsListening = false;
        }
    }

    @Override
    public void onResume() {
        // mCategory stays null until getWatchFaces runs, so resuming before the first request
        // attaches nothing.
        if (mCategory != null) {
            addWatchesListener();
        }
    }

    @Override
    public void onPause() {
        removeWatchesListener();
    }

    @Override
    public void onStop() {
        // Calling this after onPause has already detached the listener does nothing, because of
        // the flag.
        removeWatchesListener();
    }

    @Override
    public void onAttachView(BaseView view) {
        // The cast throws ClassCastException if the view is not a WatchListView.
        mView = (WatchListView) view;
    }

    @Override
    public void onDetachView() {
        mView = null;
    }
}
