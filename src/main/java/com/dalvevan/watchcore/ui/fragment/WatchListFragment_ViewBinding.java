/*
 * Assigns WatchListFragment's RecyclerView and ProgressBar from the inflated view by id and clears
 * them on unbind. A lookup that fails throws with the field's name.
 */
package com.dalvevan.watchcore.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvevan.watchcore.R;

/**
 * Binds WatchListFragment's list and progress bar by id. Each lookup throws if the view is
 * missing or has the wrong type.
 */
public class WatchListFragment_ViewBinding implements Unbinder {
  private WatchListFragment target;

  @UiThread
  public WatchListFragment_ViewBinding(WatchListFragment target, View source) {
    this.target = target;

    // source is the fragment's inflated view, so this must run after inflation and before the
    // fields are used.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.watch_RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WatchListFragment target = this.target;
    // Unbinding twice throws, so the fragment must call unbind exactly once, for example when its
    // view is destroyed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The fragment reference is dropped before the two view fields are nulled.
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
