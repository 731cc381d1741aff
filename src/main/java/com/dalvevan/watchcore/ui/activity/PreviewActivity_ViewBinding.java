/*
 * Assigns each of PreviewActivity's nine view fields from source by id and clears them on unbind.
 * Every id must exist in whichever layout is inflated, because each lookup throws for a missing or
 * wrongly typed view.
 */
package com.dalvevan.watchcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvevan.watchcore.R;

/**
 * Binds PreviewActivity's @BindView fields by id, in either A/B layout. Each lookup throws if the
 * view is missing or has the wrong type.
 */
public class PreviewActivity_ViewBinding implements Unbinder {
  private PreviewActivity target;

  @UiThread
  public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
    this.target = target;

    // Lookups run in this order, so the first missing id is the one the exception reports.
    target.ivFakePreview = Utils.findRequiredViewAsType(source, R.id.ivFakePreview, "field 'ivFakePreview'", ImageView.class);
    target.mSettingsList = Utils.findRequiredViewAsType(source, R.id.rvSettings_activity_preview, "field 'mSettingsList'", RecyclerView.class);
    target.mTape = Utils.findRequiredViewAsType(source, R.id.tvTape_preview_activity, "field 'mTape'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_preview_activity, "field 'mToolbar'", Toolbar.class);
    target.mActionButton = Utils.findRequiredViewAsType(source, R.id.btnAction_activity_preview, "field 'mActionButton'", Button.class);
    target.mAmbientMode = Utils.findRequiredViewAsType(source, R.id.btnAmbientMode_preview_activity, "field 'mAmbientMode'", Button.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.flContainer_activity_preview, "field 'mContainer'", FrameLayout.class);
    target.ivInteractiveIcon = Utils.findRequiredViewAsType(source, R.id.ivInteractiveIcon, "field 'ivInteractiveIcon'", ImageView.class);
    // The field ivInteractiveSlider is bound to the view with id ivInteractiveImage.
    target.ivInteractiveSlider = Utils.findRequiredViewAsType(source, R.id.ivInteractiveImage, "field 'ivInteractiveSlider'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The activity reference is dropped before the fields are nulled.
    this.target = null;

    target.ivFakePreview = null;
    target.mSettingsList = null;
    target.mTape = null;
    target.mToolbar = null;
    target.mActionButton = null;
    target.mAmbientMode = null;
    target.mContainer = null;
    target.ivInteractiveIcon = null;
    target.ivInteractiveSlider = null;
  }
}
