/*
 * Links a SupportedWatchViewHolder's tvWatch field to the R.id.tv_watch view in its item layout,
 * and clears that field on unbind.
 */
package com.dalvevan.watchcore.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvevan.watchcore.R;

public class SupportedWatchAdapter$SupportedWatchViewHolder_ViewBinding implements Unbinder {
  private SupportedWatchAdapter.SupportedWatchViewHolder target;

  @UiThread
  public SupportedWatchAdapter$SupportedWatchViewHolder_ViewBinding(SupportedWatchAdapter.SupportedWatchViewHolder target,
      View source) {
    this.target = target;

    // Throws if the layout has no TextView with that id, naming the field in the message.
    target.tvWatch = Utils.findRequiredViewAsType(source, R.id.tv_watch, "field 'tvWatch'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupportedWatchAdapter.SupportedWatchViewHolder target = this.target;
    // A second unbind fails, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvWatch = null;
  }
}
