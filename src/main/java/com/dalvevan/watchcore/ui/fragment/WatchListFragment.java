/*
 * Shows the watch faces of one category in a grid and opens a preview or a rating dialog when an
 * item is tapped. onViewCreated builds the RecyclerView and an empty WatchAdapter, then asks
 * WatchListPresenterImpl for the category's faces, which come back through onWatchFacesLoaded.
 * Each click first stores the tapped position, icon view and icon-loaded flag in fields, which
 * canLaunchByTransition and launchPreviewByTransition read later. The icon shape and
 * interactive-icon preferences are snapshotted in onCreate and compared again on each resume. The
 * tab number mNumber survives recreation and decides whether this fragment writes the shared
 * "fragment destroyed" preference.
 */
package com.dalvevan.watchcore.ui.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.global.AppMain;
import com.dalvevan.watchcore.model.WatchFace;
import com.dalvevan.watchcore.mvpview.WatchListView;
import com.dalvevan.watchcore.presenter.WatchListPresenter;
import com.dalvevan.watchcore.presenter.WatchListPresenterImpl;
import com.dalvevan.watchcore.ui.activity.PreviewActivity;
import com.dalvevan.watchcore.ui.adapters.WatchAdapter;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.dalvevan.watchcore.utils.Utils;
import com.dalvevan.watchcore.voting.RatingDialog;

import java.util.Collections;
import java.util.List;

public class WatchListFragment extends Fragment implements WatchListView {
    private static final String TAG = WatchListFragment.class.getSimpleName();
    /**
     * Argument key written by newInstance and read back in onCreate, so the category survives
     * recreation by the framework.
     */
    private static final String PARAM_CATEGORY_NAME = "category_name";

    @BindView(R.id.watch_RecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    private WatchListPresenter mWatchListPresenter;
    private WatchAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private PackageManager mPackageManager;
    private String mCategoryName;

    private boolean mIsIconLoaded;
    private boolean mIsShowCircleIcon;
    private boolean mShowInteractiveIcon;
    /**
     * Adapter position of the last tapped item, or -1 before any tap; compared against the fully
     * visible range to choose the transition.
     */
    private int mClickedPosition = -1;
    private ImageView mSharedView;
    /**
     * Tab index given through setNumber or restored from saved state; -1 until then.
     * setIsFragmentDestroyed compares it with the selected tab.
     */
    private int mNumber = -1;

    public static WatchListFragment newInstance(String categoryName) {
        WatchListFragment fragment = new WatchListFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Changes only the field, not the arguments, so after recreation onCreate sets the category
     * back to the argument value when one is present.
     */
    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public String getCategoryName() {return mCategoryName;}

    public void setNumber(int number) {
        mNumber = number;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(PARAM_CATEGORY_NAME)) {
                mCategoryName = getArguments().getString(PARAM_CATEGORY_NAME);
            }
        }

        mPackageManager = getActivity().getPackageManager();
        // Snapshots of the preferences; onResume compares them with the current values to find
        // changes made while the fragment was in the background.
        mIsShowCircleIcon = PreferencesManager.getShowCircleIcons(getActivity());
        mShowInteractiveIcon = PreferencesManager.getShowInteractiveIcon(getActivity());

        if (savedInstanceState != null) {
            // Overrides any value from setNumber with the one written under the same "number" key
            // in onSaveInstanceState.
            mNumber = savedInstanceState.getInt("number");
            Log.d(TAG, "onCreate: number restored: " + mNumber);
        }
        // Must run after mNumber is restored, because setIsFragmentDestroyed compares mNumber with
        // the selected tab.
        setIsFragmentDestroyed(false);

        // The presenter gets this fragment as its view and delivers results to onWatchFacesLoaded
        // and onError.
        mWatchListPresenter = new WatchListPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_watch_list, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
        setupWatchRecyclerView();
        // The adapter is created before the request so results have a target; with an empty
        // category nothing is requested and the progress bar stays visible.
        setupWatchFaces();
        if (!TextUtils.isEmpty(mCategoryName)) {
            mWatchListPresenter.getWatchFaces(mCategoryName);
        }
    }

    private void setupWatchRecyclerView() {
        mRecyclerView.setHasFixedSize(true);

        // Two columns when the is_phone resource is true, three otherwise.
        int columns = 2;
        if (!getResources().getBoolean(R.bool.is_phone)) {
            columns = 3;
        }

        mLayoutManager = new GridLayoutManager(getActivity(), columns);
        mRecyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
    }

    private void setupWatchFaces() {
        // Starts with a null list; onWatchFacesLoaded supplies the data.
        mAdapter = new WatchAdapter(getActivity(), null);
        mAdapter.setCircle(PreferencesManager.getShowCircleIcons(getActivity()));
        mAdapter.setPreviewClickListener(previewClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preference checks run before the presenter resumes, so existing rows are updated first.
        changeInteractiveIconVisibIfNeeded();
        changeIconShapeIfNeeded();
        mWatchListPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWatchListPresenter.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        mWatchListPresenter.onStop();
    }

    /**
     * Both callbacks record isIconLoaded before routing the click, because canLaunchByTransition
     * reads it during the same call.
     */
    private WatchAdapter.PreviewClickListener previewClickListener = new WatchAdapter.PreviewClickListener() {
        @Override
        public void onWatchFaceIconClick(WatchFace watchFace, View clickedView, ImageView watchFaceIcon, int position, boolean isIconLoaded) {
            mIsIconLoaded = isIconLoaded;
            watchFaceIconClick(watchFace, clickedView, watchFaceIcon, position);
        }

        @Override
        public void onButtonClick(WatchFace watchFace, View clickedView, ImageView watchFaceIcon, int position, boolean isIconLoaded) {
            mIsIconLoaded = isIconLoaded;
            // The cast requires the adapter to pass a Button as the clicked view for button
            // clicks.
            buttonClick(watchFace, (Button) clickedView, watchFaceIcon, position);
        }
    };

    private void changeIconShapeIfNeeded() {
        // The stored flag is flipped rather than reread, which gives the same value because the
        // two differ here. Change animations are switched off while the adapter reshapes the icons
        // and switched back on afterwards; the casts work because the animator set in
        // setupWatchRecyclerView is a DefaultItemAnimator.
        if (mIsShowCircleIcon != PreferencesManager.getShowCircleIcons(getActivity())) {
            mIsShowCircleIcon = !mIsShowCircleIcon;
            if (mAdapter != null) {
                ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                mAdapter.changeWatchFaceIconShape(mIsShowCircleIcon);
                ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(true);
            }
        }
    }

    /**
     * Does not update mIsShowCircleIcon, so the next onResume still compares the preference with
     * the older snapshot.
     */
    public void changeWatchFaceIconShape(boolean isCircle) {
        if (mAdapter != null) {
            mAdapter.changeWatchFaceIconShape(isCircle);
        }
    }

    private void changeInteractiveIconVisibIfNeeded() {
        boolean showInteractiveIcon = PreferencesManager.getShowInteractiveIcon(getActivity());
        if (mShowInteractiveIcon != showInteractiveIcon) {
            if (mAdapter != null) {
                ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                mAdapter.onChangeInteractiveIconVisib(showInteractiveIcon);
                // The snapshot is updated only when the adapter exists, so a change seen while the
                // adapter is null is applied on a later resume.
                mShowInteractiveIcon = showInteractiveIcon;
                ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(true);
            }
        }
    }

    @Override
    public void onWatchFacesLoaded(List<WatchFace> watchFaceList) {
        Log.d(TAG, "onWatchFacesLoaded: ");
        // The view binding may be gone by the time results arrive, hence the null check.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        for (WatchFace watchFace : watchFaceList) {
            watchFace.setIsInstalled(Utils.isInstalled(mPackageManager, watchFace.getPackageName()));
        }
        // Sorts the caller's list in place, using the natural ordering of WatchFace.
        Collections.sort(watchFaceList);

        if (mAdapter != null) {
            mAdapter.setWatchFaces(watchFaceList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String errorMessage) {

    }

    private void buttonClick(WatchFace watchFace, Button clickedView, ImageView watchFaceIcon, int pos) {
        String buttonText = clickedView.getText().toString();
        // Every button click is tracked, with the button label as action, before the label selects
        // what happens.
        trackWatchFaceClick(watchFace.getPackageName(), buttonText);
        // The button label picks the action: the rate string opens the rating dialog, and any
        // other label behaves like an icon tap.
        if (buttonText.equals(getString(R.string.button_rate))) {
            showRatingDialog(watchFace);
        } else {
            watchFaceIconClick(watchFace, clickedView, watchFaceIcon, pos);
        }
    }

    private void showRatingDialog(WatchFace watchFace) {
        RatingDialog ratingDialog = RatingDialog.newInstance(watchFace.getName(), watchFace.getPackageName());
        ratingDialog.show(getFragmentManager(), "ratingDialog");
    }

    private void watchFaceIconClick(WatchFace watchFace, View clickedView, ImageView watchFaceIcon, int pos) {
        // Stored for isWatchFaceFullyVisible and for the shared-element view used by
        // launchPreviewByTransition.
        this.mClickedPosition = pos;
        this.mSharedView = watchFaceIcon;
        Log.d(TAG, "watchFaceIconClick: " + mSharedView.getHeight());
        String previewUrl = watchFace.getPreviewUrl();
        // The preview URL is only checked for emptiness; the intent gets the component and the
        // icon URL, not this URL.
        if (!TextUtils.isEmpty(previewUrl)) {
            getWatchFaceIconURL(watchFace);
        } else {
            Toast.makeText(getContext(), "Preview is not ready yet...", Toast.LENGTH_SHORT).show();
        }
    }

    private void getWatchFaceIconURL(final WatchFace watchFace) {
        // Reads the preference directly instead of mIsShowCircleIcon, so the icon URL matches the
        // current setting even before the next resume.
        boolean isCircle = PreferencesManager.getShowCircleIcons(getActivity());
        launchPreview(watchFace, isCircle ? watchFace.getIcon_circle() : watchFace.getIcon_square());
    }

    private void launchPreview(WatchFace watchFace, String watchFaceIconURL) {
        Intent intent = getIntentForPreview(watchFace);
        if (canLaunchByTransition()) {
            launchPreviewByTransition(intent, watchFaceIconURL);
        } else {
            startActivity(intent);
        }
    }


    private Intent getIntentForPreview(WatchFace watchFace) {
        Intent intent = new Intent(getActivity(), PreviewActivity.class);

        ComponentName componentName = new ComponentName(watchFace.getPackageName(), watchFace.getClassName());

        // The component is passed under the extra key of the Android Wear watch face API.
        intent.putExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT", componentName);
        return intent;
    }


    private boolean canLaunchByTransition() {
        // All three must hold: the tapped item fully on screen, API 21 or newer, and its icon
        // already loaded.
        return isWatchFaceFullyVisible() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mIsIconLoaded;
    }

    private boolean isWatchFaceFullyVisible() {
        int firstFullVisItemPos = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastFullVisItemPos = mLayoutManager.findLastCompletelyVisibleItemPosition();
        // For example, fully visible items 4 to 9 and a tap on position 5 give true, and a tap on
        // 10 gives false. When no item is fully visible both calls return RecyclerView.NO_POSITION
        // (-1), so a real position fails the first test.
        return mClickedPosition >= firstFullVisItemPos && mClickedPosition <= lastFullVisItemPos;
    }

    private void launchPreviewByTransition(Intent intent, String watchFaceIconURL) {
        // The icon URL goes with the intent only on this path; the plain startActivity path does
        // not add it.
        intent.putExtra("KEY_PREVIEW_PHOTO_URL", watchFaceIconURL);

        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(getActivity(), mSharedView, getString(R.string.preview_transition));

        // Started from the activity with the scene-transition bundle, which links mSharedView to
        // the preview_transition name.
        getActivity().startActivity(intent, options.toBundle());

    }

    /**
     * Sends one analytics event through the AppMain application: the fixed watch-face category,
     * the given action, and the first argument as label. The only shown caller passes the package
     * name.
     */
    private void trackWatchFaceClick(String watchFaceName, String action) {
        ((AppMain) getActivity()
                .getApplication())
                .trackEvent(
                        getString(R.string.analytics_category_watch_face),
                        action,
                        watchFaceName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("number", mNumber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the false written in onCreate, so the preference reflects whether the
        // selected tab's fragment is alive.
        setIsFragmentDestroyed(true);
    }

    private void setIsFragmentDestroyed(boolean isFragmentDestroyed) {
        int selectedTab = PreferencesManager.getSelectedTab(getActivity());
        Log.d(TAG, "onDestroy: " + selectedTab + " / " + mNumber);
        // Only the fragment whose number equals the selected tab writes the flag. For example,
        // with selected tab 2, the fragment with mNumber 2 writes it and all others leave it
        // alone. The log text says onDestroy even when the call comes from onCreate.
        if (selectedTab == mNumber) {
            PreferencesManager.setIsFragmentDestroyed(getActivity(), isFragmentDestroyed);
        }
    }
}
