/*
 * Looks up each MainActivity view in source by id when constructed and assigns it to the matching
 * field. unbind clears those fields and the link to the activity. Each lookup's string names the
 * field in the exception thrown for a missing or wrongly typed view.
 */
package com.dalvevan.watchcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvevan.watchcore.R;

/**
 * Binds MainActivity's @BindView fields by id. Each lookup throws if the view is missing or has
 * the wrong type.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_activity_main, "field 'mToolbar'", Toolbar.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigationView'", NavigationView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs_tl_activity_main, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.fragmentList_vp_activity_main, "field 'mViewPager'", ViewPager.class);
    target.mBannerPager = Utils.findRequiredViewAsType(source, R.id.banner_pager, "field 'mBannerPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the binding drops its reference to the activity even though the
    // fields below are nulled next.
    this.target = null;

    target.mToolbar = null;
    target.mNavigationView = null;
    target.mDrawerLayout = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mBannerPager = null;
  }
}
