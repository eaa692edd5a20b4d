/*
 * Fills PlayListFragment's recycler and refresh layout fields from the inflated view;
 * findRequiredViewAsType fails if either view is missing or has the wrong type. unbind sets both
 * fields to null.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class PlayListFragment_ViewBinding implements Unbinder {
  private PlayListFragment target;

  public PlayListFragment_ViewBinding(PlayListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview, "field 'mRecyclerView'", SwipeMenuRecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview_refreshlayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PlayListFragment target = this.target;
    // target is cleared after the first unbind, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
