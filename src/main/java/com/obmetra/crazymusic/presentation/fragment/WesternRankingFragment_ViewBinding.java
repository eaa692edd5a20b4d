/*
 * Sets and clears WesternRankingFragment's list and refresh-layout fields. The constructor finds
 * each view by id and casts it, and fails if one is missing or has another type.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;

public class WesternRankingFragment_ViewBinding implements Unbinder {
  private WesternRankingFragment target;

  public WesternRankingFragment_ViewBinding(WesternRankingFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.swipemenu_listview, "field 'mListView'", ListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview_refreshlayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    WesternRankingFragment target = this.target;
    // The bindings can be cleared only once; a second unbind throws because target is already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mRefreshLayout = null;
  }
}
