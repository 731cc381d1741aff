/*
 * Shows one banner image loaded from Firebase Storage; a tap logs an analytics event and opens the
 * banner's app in Google Play. newInstance puts the storage path and the package name into the
 * arguments. onCreate reads them and gets the storage root, and onViewCreated loads the image with
 * Glide after the view is bound. Each step uses fields that an earlier lifecycle call sets, so
 * this order matters.
 */
package com.dalvevan.watchcore.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.global.AppMain;
import com.dalvevan.watchcore.utils.FirebaseImageLoader;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.dalvevan.watchcore.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.StorageReference;

public class PlaceSlideFragment extends Fragment {

    public static final String TAG = PlaceSlideFragment.class.getSimpleName();
    public static final String EXTRA_BANNER_PATH = "EXTRA_BANNER_PATH";
    public static final String EXTRA_PACKAGE_NAME = "EXTRA_PACKAGE_NAME";

    @BindView(R.id.iv_banner)
    ImageView ivBanner;
    private View rootView;

    private StorageReference mStorageReference;

    private String bannerPath;
    private String packageName;

    /**
     * The framework uses the empty public constructor to recreate the fragment; the arguments set
     * by newInstance survive that recreation.
     */
    public PlaceSlideFragment() {
    }

    public static PlaceSlideFragment newInstance(String bannerPath, String packageName) {
        PlaceSlideFragment f = new PlaceSlideFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_BANNER_PATH, bannerPath);
        args.putString(EXTRA_PACKAGE_NAME, packageName);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the fragment to be created through newInstance. Without arguments, getArguments
        // returns null and this line throws.
        bannerPath = getArguments().getString(EXTRA_BANNER_PATH);
        packageName = getArguments().getString(EXTRA_PACKAGE_NAME);

        Log.d(TAG, "onCreate: " + bannerPath);
        Log.d(TAG, "onCreate: " + packageName);

        initFirebaseStorage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_place_slide, container, false);

        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        displayBanner();
    }

    @OnClick(R.id.iv_banner)
    public void onClickBanner() {

        ((AppMain) getActivity().getApplication())
                .trackEvent(getString(R.string.analytics_category_banner),
                        getString(R.string.analytics_action_click),
                        packageName);

        // The package name comes from the arguments. The event is logged before the app is left.
        Utils.openInGooglePlayMain(getActivity(), packageName, 1);

    }

    private void initFirebaseStorage() {
        mStorageReference = FirebaseUtils.getStorageReference();
    }

    private void displayBanner() {
        StorageReference bannerReference = mStorageReference.child(bannerPath);

        // FirebaseImageLoader lets Glide fetch from a StorageReference. DiskCacheStrategy.ALL
        // keeps both the source and the resized image on disk, so a banner that is shown again
        // needs no new download.
        Glide.with(this)
                .using(new FirebaseImageLoader())
                .load(bannerReference)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivBanner);
    }
}
