/*
 * Feeds the main screen from Firebase Realtime Database. Categories ordered by "order" become tab
 * names and fragments, banners are kept only when visible and their app is not installed, and each
 * active JSON message is passed on one at a time. The three listeners are added in onResume and
 * removed in onPause. Construction stores the device's messaging token under the user's encoded
 * email and subscribes to the topic "all". removeTokenAndLogout deletes that entry and then signs
 * out. The current user is read once, at construction.
 */
package com.dalvevan.watchcore.presenter;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.dalvevan.watchcore.model.Banner;
import com.dalvevan.watchcore.model.Category;
import com.dalvevan.watchcore.model.JSONMessage;
import com.dalvevan.watchcore.mvpview.BaseView;
import com.dalvevan.watchcore.mvpview.MainView;
import com.dalvevan.watchcore.ui.fragment.ComingSoonFragment;
import com.dalvevan.watchcore.ui.fragment.WatchListFragment;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.dalvevan.watchcore.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public class MainPresenterImpl implements MainPresenter {

    private String TAG = MainPresenter.class.getSimpleName();
    private List<Banner> mBanners;
    private MainView mView;
    private PackageManager mPackageManager;
    private DatabaseReference mFirebaseRef;
    private FirebaseUser mFirebaseUser;
    private Query mCategoriesQuery;
    private Query mBannerQuery;
    private DatabaseReference mJSONMessageRef;

    /**
     * Every change rebuilds both lists, and they stay index-aligned because each visible category
     * adds exactly one name and one fragment. Only watch lists take a number. Example: visible
     * Classic, Coming soon and Sport give Classic 0 and Sport 1.
     */
    private ValueEventListener mCategoriesListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            List<String> categoryNames = new ArrayList<>();
            List<Fragment> categoryFragments = new ArrayList<>();

            int number = 0;
            for (DataSnapshot categorySnapshot: dataSnapshot.getChildren()) {
                Category category = categorySnapshot.getValue(Category.class);
                Log.d(TAG, "onDataChange: "+category);
                // Hidden categories add neither a name nor a fragment.
                if (category.isVisible()) {
                    String categoryName = category.getName();
                    // Lowercasing both sides makes the match case-insensitive.
                    if ("Coming soon".toLowerCase().equals(categoryName.toLowerCase())) {
                        addComingSoonFragment(categoryFragments);
                        categoryNames.add(categoryName);
                    }
                    else {
                        WatchListFragment watchListFragment = WatchListFragment.newInstance(categoryName);
                        watchListFragment.setCategoryName(categoryName);
                        watchListFragment.setNumber(number++);
                        categoryFragments.add(watchListFragment);
                        categoryNames.add(categoryName);
                    }
                }
            }
            mView.onCategoriesLoaded(categoryNames, categoryFragments);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "onCancelled: error downloading categories");
        }
    };

    private ValueEventListener mBannersListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // A fresh list for each snapshot, so removed banners disappear.
            mBanners = new ArrayList<>();
            for (DataSnapshot bannerSnapshot: snapshot.getChildren()) {
                Banner banner = bannerSnapshot.getValue(Banner.class);
                if(shouldAddBanner(banner)){
                    mBanners.add(banner);
                }
            }
            // Called once with the whole list, an empty one too.
            mView.onBannersLoaded(mBanners);

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "The read failed: " + databaseError.getMessage());
        }
    };

    private ValueEventListener jsonMessageListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d(TAG, "onDataChange: "+dataSnapshot.toString());
            // Each active message triggers its own callback, in snapshot order; null and inactive
            // entries are skipped.
            for (DataSnapshot categorySnapshot: dataSnapshot.getChildren()) {
                JSONMessage jsonMessage = categorySnapshot.getValue(JSONMessage.class);
                Log.d(TAG, "onDataChange: "+jsonMessage);
                if(jsonMessage!=null){
                    if(jsonMessage.isActive()){
                        mView.onJSONMessageLoaded(jsonMessage);
                    }

                }

            }

        }


        @Override public void onCancelled(DatabaseError databaseError) {}
    };

    /**
     * initFirebase must run before saveToken, which uses the user it reads. The PackageManager is
     * set afterwards and is first used when banners arrive.
     */
    public MainPresenterImpl(MainView view, PackageManager packageManager){
        mView = view;
        initFirebase();
        saveToken();
        mPackageManager = packageManager;
        subscribeToTopic();
    }

    /**
     * A banner is kept only when it is visible and Utils.isInstalled reports its package as not
     * installed.
     */
    private boolean shouldAddBanner(Banner mBanner) {
        boolean isInstalled = Utils.isInstalled(getPackageManager(), mBanner.getPackageName());
        boolean isVisible = mBanner.isVisible();
        return (!isInstalled && isVisible);
    }

    private void initFirebase() {
        mFirebaseRef = FirebaseUtils.getDatabaseReference();
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        mJSONMessageRef = FirebaseUtils.getDatabaseReference().child("version_2_7/jsonMessage");
        mCategoriesQuery = FirebaseUtils.getDatabaseReference().child("watchesCategories")
                .orderByChild("order");
    }

    private void subscribeToTopic() {
        Log.d(TAG, "subscribeToTopic: ");
        FirebaseMessaging.getInstance().subscribeToTopic("all");
    }

    private PackageManager getPackageManager() {
        return mPackageManager;
    }

    @Override
    public void onResume() {

        // The banner query is rebuilt on each resume, and onPause removes the listener from the
        // latest one.
        addBanersListener();
        addJsonMessageListener();
        mCategoriesQuery.addValueEventListener(mCategoriesListener);
    }

    @Override
    public void onPause() {
        // Each listener is removed from the query or reference it was added to.
        mCategoriesQuery.removeEventListener(mCategoriesListener);
        mBannerQuery.removeEventListener(mBannersListener);
        mJSONMessageRef.removeEventListener(jsonMessageListener);

    }

    @Override
    public void onAttachView(BaseView view) {
        // A view that is not a MainView throws ClassCastException here.
        mView = (MainView) view;
    }

    @Override
    public void onDetachView() {
        mView = null;
    }

    private void addBanersListener() {
        mBanners = new ArrayList<>();
        mBannerQuery =  FirebaseUtils.getDatabaseReference().child("version_2_7/banners").orderByChild("order");
        mBannerQuery.addValueEventListener(mBannersListener);

    }

    private void addComingSoonFragment(List<Fragment> categoryFragments) {
        ComingSoonFragment comingSoonFragment = new ComingSoonFragment();
        categoryFragments.add(comingSoonFragment);
    }

    /**
     * An empty token or an anonymous user skips the write. Otherwise the token goes under
     * tokens/<encoded email>, for example "first.last" stored as "first,last".
     */
    private void saveToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            mFirebaseRef = FirebaseUtils.getDatabaseReference();
            if (!mFirebaseUser.isAnonymous()) {
                String email = mFirebaseUser.getEmail();
                Log.d(TAG, "saveToken: " + email);
                mFirebaseRef.child("tokens").child(encodeEmail(email)).setValue(token);
            }
        }
    }

    // Firebase keys may not contain '.'
    private String encodeEmail(String userEmail) {
        // Every dot is replaced, so "a.b.c" becomes "a,b,c".
        return userEmail.replace(".", ",");
    }

    @Override
    public void addJsonMessageListener() {
        mJSONMessageRef.addValueEventListener(jsonMessageListener);
    }

    @Override
    public void removeTokenAndLogout() {
        String userEmailEncoded = encodeEmail(mFirebaseUser.getEmail());
        // Writing null deletes the entry. onComplete runs whether or not the delete succeeded, so
        // sign-out happens either way.
        FirebaseUtils.getDatabaseReference().child("tokens").child(userEmailEncoded).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                FirebaseAuth.getInstance().signOut();
            }
        });
    }
}
