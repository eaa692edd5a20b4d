/*
 * Wires SearchFragment's annotated view fields to views found by id under a given root view, and
 * unbind clears them again. The constructor performs the binding, and unbind may be called only
 * once.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.component.CustomTextView;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  /**
   * Each lookup is required: a missing id or a view of the wrong type makes the Butter Knife
   * helper throw, with the field named in the message.
   */
  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.swipemenu_listview, "field 'mListView'", ListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview_refreshlayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.m_rlyNotifyView = Utils.findRequiredViewAsType(source, R.id.notify_layout_top, "field 'm_rlyNotifyView'", RelativeLayout.class);
    target.m_tvNotifyContent = Utils.findRequiredViewAsType(source, R.id.notify_textview_content, "field 'm_tvNotifyContent'", CustomTextView.class);
    target.mAutoSearchView = Utils.findRequiredViewAsType(source, R.id.auto_searchview, "field 'mAutoSearchView'", SearchView.class);
    target.mRectangleBannerAdView = Utils.findRequiredViewAsType(source, R.id.app_rectangle_banner_adview, "field 'mRectangleBannerAdView'", PublisherAdView.class);
    target.mLoadingProgressbar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_layout, "field 'mLoadingProgressbar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind throws because target was cleared on the first. Nulling the fields drops the
    // fragment's references to views that are no longer in use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mRefreshLayout = null;
    target.m_rlyNotifyView = null;
    target.m_tvNotifyContent = null;
    target.mAutoSearchView = null;
    target.mRectangleBannerAdView = null;
    target.mLoadingProgressbar = null;
  }
}
