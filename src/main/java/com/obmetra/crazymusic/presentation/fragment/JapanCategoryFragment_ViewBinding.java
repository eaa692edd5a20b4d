/*
 * Assigns JapanCategoryFragment's recycler view and refresh layout from an inflated view, and
 * clears them again on unbind. Each lookup throws if the id is missing or the view has another
 * type. unbind nulls target first, so calling it twice throws IllegalStateException.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class JapanCategoryFragment_ViewBinding implements Unbinder {
  private JapanCategoryFragment target;

  public JapanCategoryFragment_ViewBinding(JapanCategoryFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview, "field 'mRecyclerView'", SwipeMenuRecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview_refreshlayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    JapanCategoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment release the old views.
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
