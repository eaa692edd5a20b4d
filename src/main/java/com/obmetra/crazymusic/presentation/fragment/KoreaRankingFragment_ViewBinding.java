/*
 * Finds the list view and the refresh layout in an inflated root and assigns them to the target
 * fragment's fields. The lookups use the required form, so a missing view or a wrong type fails
 * instead of leaving a null field. unbind clears both fields and the target, so calling it twice
 * throws IllegalStateException.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;

public class KoreaRankingFragment_ViewBinding implements Unbinder {
  private KoreaRankingFragment target;

  public KoreaRankingFragment_ViewBinding(KoreaRankingFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.swipemenu_listview, "field 'mListView'", ListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview_refreshlayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    KoreaRankingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mRefreshLayout = null;
  }
}
