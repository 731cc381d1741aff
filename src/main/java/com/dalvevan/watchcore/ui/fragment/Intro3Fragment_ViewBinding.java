/*
 * Connects Intro3Fragment's two RecyclerView fields to views in an inflated layout and clears them
 * again. The constructor looks up each view by id and checks its type. unbind nulls both fields
 * and may be called only once.
 */
package com.dalvevan.watchcore.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvevan.watchcore.R;

public class Intro3Fragment_ViewBinding implements Unbinder {
    private Intro3Fragment target;

    @UiThread
    public Intro3Fragment_ViewBinding(Intro3Fragment target, View source) {
        this.target = target;

        // The description names the field in the error that is raised when the view is absent or
        // has another type.
        target.rvSupportedWatches = Utils.findRequiredViewAsType(source, R.id.rv_supported_watches, "field 'rvSupportedWatches'", RecyclerView.class);
        target.rvUnsupportedWatches = Utils.findRequiredViewAsType(source, R.id.rv_unsupported_watches, "field 'rvUnsupportedWatches'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Intro3Fragment target = this.target;
        // A second unbind fails here because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvSupportedWatches = null;
        target.rvUnsupportedWatches = null;
    }
}
