/*
 * Connects the view fields of RVideoListActivity to the views with matching ids in source, using
 * ButterKnife's findRequiredViewAsType, which fails when a view is missing or has the wrong type.
 * Fifteen fields are bound: the container, toolbar, app bar, list, refresh layout, the header's
 * background, three thumbnails, title group, name, count and shuffle label, the bottom banner and
 * the loading layout. unbind clears those same fields and the stored target, so it can succeed
 * only once.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class RVideoListActivity_ViewBinding implements Unbinder
{
  /**
   * Held only until unbind, which sets it to null so a repeated call can be detected.
   */
  private RVideoListActivity target;
  
  /**
   * Every lookup must succeed, so the layout inflated into source must contain all fifteen ids
   * before the activity's fields are used.
   */
  public RVideoListActivity_ViewBinding(RVideoListActivity target, View source)
  {
    this.target = target;
    target.mTopContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_rvideolist_container, "field 'mTopContainer'", CoordinatorLayout.class);
    target.mToolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_rvideolist_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBarLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_rvideolist_layout_appbar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview, "field 'mRecyclerView'", SwipeMenuRecyclerView.class);
    target.mRefreshLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipemenu_recyclerview_refreshlayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    // These views belong to the list header layout, so that header must be part of source when
    // binding runs.
    target.m_llyHeaderBg = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_layout_background, "field 'm_llyHeaderBg'", LinearLayout.class);
    target.m_ivHeaderThumb1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_imageview_thumb1, "field 'm_ivHeaderThumb1'", ImageView.class);
    target.m_ivHeaderThumb2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_imageview_thumb2, "field 'm_ivHeaderThumb2'", ImageView.class);
    target.m_ivHeaderThumb3 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_imageview_thumb3, "field 'm_ivHeaderThumb3'", ImageView.class);
    target.m_llyGroupName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_layout_title, "field 'm_llyGroupName'", LinearLayout.class);
    target.m_tvGroupName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_textview_name, "field 'm_tvGroupName'", CustomTextView.class);
    target.m_tvVideoCnt = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_textview_count, "field 'm_tvVideoCnt'", CustomTextView.class);
    target.m_tvShufflePlay = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_textview_shuffleplay, "field 'm_tvShufflePlay'", CustomTextView.class);
    // The banner and loading layout are bound like the others, so both must be present even when
    // they are only shown later.
    target.mBottomBannerAdView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.app_bottom_banner_adview, "field 'mBottomBannerAdView'", PublisherAdView.class);
    target.mLoadingLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.loading_progressbar_layout, "field 'mLoadingLayout'", RelativeLayout.class);
  }
  
  /**
   * Reads the stored target once and then clears it, so a second unbind finds null and throws
   * IllegalStateException.
   */
  public void unbind()
  {
    RVideoListActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    // Each field set in the constructor is cleared here, so the activity no longer holds its views
    // after unbinding.
    target.mTopContainer = null;
    target.mToolbar = null;
    target.mAppBarLayout = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.m_llyHeaderBg = null;
    target.m_ivHeaderThumb1 = null;
    target.m_ivHeaderThumb2 = null;
    target.m_ivHeaderThumb3 = null;
    target.m_llyGroupName = null;
    target.m_tvGroupName = null;
    target.m_tvVideoCnt = null;
    target.m_tvShufflePlay = null;
    target.mBottomBannerAdView = null;
    target.mLoadingLayout = null;
  }
}
