/*
 * Binds OnboardingFragment's ivOnboardingImage field to the ImageView with id iv_onboarding_image,
 * and unbind clears it. A missing or wrongly typed view fails in the constructor, and a second
 * unbind throws IllegalStateException.
 */
package com.dalvevan.watchcore.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvevan.watchcore.R;

public class OnboardingFragment_ViewBinding implements Unbinder {
    private OnboardingFragment target;

    @UiThread
    public OnboardingFragment_ViewBinding(OnboardingFragment target, View source) {
        this.target = target;

        target.ivOnboardingImage = Utils.findRequiredViewAsType(source, R.id.iv_onboarding_image, "field 'ivOnboardingImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OnboardingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivOnboardingImage = null;
    }
}
