/*
 * Sets and clears the two view fields of WesternCategoryFragment. The constructor finds each view
 * by id in the given view and casts it, and unbind sets both fields back to null once.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class WesternCategoryFragment_ViewBinding implements Unbinder {
  private WesternCategoryFragment target;

  public WesternCategoryFragment_ViewBinding(WesternCategoryFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or has another type; the
    // quoted text names the field in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview, "field 'mRecyclerView'", SwipeMenuRecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview_refreshlayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    WesternCategoryFragment target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
