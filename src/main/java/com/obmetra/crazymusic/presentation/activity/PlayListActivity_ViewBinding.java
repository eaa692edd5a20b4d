/*
 * Connects each view field of PlayListActivity to the view with its id in source, using
 * ButterKnife's findRequiredViewAsType, which fails when a view is missing or has another type.
 * unbind clears the same seven fields and forgets the target.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class PlayListActivity_ViewBinding implements Unbinder
{
  private PlayListActivity target;
  
  /**
   * Each lookup's description string names the field, so a missing view can be traced to the field
   * that needed it.
   */
  public PlayListActivity_ViewBinding(PlayListActivity target, View source)
  {
    this.target = target;
    target.mTopContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_playlist_container, "field 'mTopContainer'", CoordinatorLayout.class);
    target.mToolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_playlist_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview, "field 'mRecyclerView'", SwipeMenuRecyclerView.class);
    target.mRefreshLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview_refreshlayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.m_llyMakePlayList = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_make_playlist_layout_make, "field 'm_llyMakePlayList'", LinearLayout.class);
    target.mBottomBannerAdView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.app_bottom_banner_adview, "field 'mBottomBannerAdView'", PublisherAdView.class);
    target.m_llyMakePlayListTop = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_make_playlist_layout_top, "field 'm_llyMakePlayListTop'", LinearLayout.class);
  }
  
  /**
   * Can run only once: the stored target is cleared first, and a second call throws
   * IllegalStateException.
   */
  public void unbind()
  {
    PlayListActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    // Clearing the fields releases the target's references to the view tree.
    target.mTopContainer = null;
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.m_llyMakePlayList = null;
    target.mBottomBannerAdView = null;
    target.m_llyMakePlayListTop = null;
  }
}
