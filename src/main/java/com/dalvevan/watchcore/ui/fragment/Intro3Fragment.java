/*
 * Fills an intro page with two lists of watch names, supported and unsupported, each read from a
 * string-array resource. Views are bound in onCreateView. setupAdapters runs from onViewCreated,
 * after binding, so both RecyclerView fields are set when it uses them.
 */
package com.dalvevan.watchcore.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.ui.adapters.SupportedWatchAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Intro3Fragment extends BaseIntroFragment {

    private String TAG = Intro3Fragment.class.getSimpleName();

    /**
     * Assigned by Intro3Fragment_ViewBinding when ButterKnife.bind runs; null before that and
     * after unbind.
     */
    @BindView(R.id.rv_supported_watches)
    RecyclerView rvSupportedWatches;
    @BindView(R.id.rv_unsupported_watches)
    RecyclerView rvUnsupportedWatches;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro_3, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupAdapters();
    }

    /**
     * Each array is copied into an ArrayList, so the adapter gets a resizable list rather than the
     * fixed-size view that Arrays.asList returns. Both lists use a LinearLayoutManager with its
     * default vertical layout.
     */
    private void setupAdapters() {
        String[] supportedArray = getResources().getStringArray(R.array.supported_watches);
        List<String> supportedWatches = new ArrayList<>(Arrays.asList(supportedArray));
        // Apart from the data, the support type is the only difference between the two adapters.
        SupportedWatchAdapter supportedWatchAdapter = new SupportedWatchAdapter(supportedWatches, SupportedWatchAdapter.TYPE_SUPPORTED);

        String[] unsupportedArray = getResources().getStringArray(R.array.unsupported_watches);
        List<String> unsupportedWatches = new ArrayList<>(Arrays.asList(unsupportedArray));
        SupportedWatchAdapter unsupportedWatchAdapter = new SupportedWatchAdapter(unsupportedWatches, SupportedWatchAdapter.TYPE_UNSUPPORTED);

        rvUnsupportedWatches.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSupportedWatches.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvUnsupportedWatches.setAdapter(unsupportedWatchAdapter);
        rvSupportedWatches.setAdapter(supportedWatchAdapter);
    }

}
