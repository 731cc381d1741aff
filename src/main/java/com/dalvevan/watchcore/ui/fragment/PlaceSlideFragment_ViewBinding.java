/*
 * Binds PlaceSlideFragment's ivBanner field and sends clicks on that view to onClickBanner; unbind
 * undoes both. The view is looked up once, cast to ImageView and kept in ivBannerView.
 */
package com.dalvevan.watchcore.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvevan.watchcore.R;

public class PlaceSlideFragment_ViewBinding implements Unbinder {
    private PlaceSlideFragment target;

    /**
     * Kept separately because unbind nulls target.ivBanner but still has to remove the click
     * listener from this view.
     */
    private View ivBannerView;

    @UiThread
    public PlaceSlideFragment_ViewBinding(final PlaceSlideFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_banner, "field 'ivBanner' and method 'onClickBanner'");
        target.ivBanner = Utils.castView(view, R.id.iv_banner, "field 'ivBanner'", ImageView.class);
        ivBannerView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // previous one, so a quick double tap runs onClickBanner once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBanner();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PlaceSlideFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBanner = null;

        // Removing the listener drops its reference to the fragment. A second unbind throws before
        // it reaches this line.
        ivBannerView.setOnClickListener(null);
        ivBannerView = null;
    }
}
