/*
 * Assigns the views of LVideoListActivity's layout to its fields and later clears them. The
 * constructor looks up each id under source and casts the result to the field's type.
 * findRequiredViewAsType fails when an id is missing or the view is of another type, so the layout
 * and the field types must agree. unbind nulls every field and the target reference, and calling
 * it a second time throws IllegalStateException.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.component.CustomTextView;

public class LVideoListActivity_ViewBinding implements Unbinder {
    /**
     * A null target marks the bindings as already cleared.
     */
    private LVideoListActivity target;

    /**
     * For ButterKnife.bind(activity), source is the window's decor view, so every id is searched
     * in the whole content hierarchy.
     */
    public LVideoListActivity_ViewBinding(LVideoListActivity target, View source) {
        this.target = target;

        // The quoted text names the field in the error message when the view cannot be found or
        // cast.
        target.mTopContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_lvideolist_container, "field 'mTopContainer'", CoordinatorLayout.class);
        target.mToolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_lvideolist_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mAppBarLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_lvideolist_layout_appbar, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mListView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.behavior_listview, "field 'mListView'", ListView.class);
        target.mRefreshLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.behavior_listview_refreshlayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.m_llyHeaderVideoList = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_top, "field 'm_llyHeaderVideoList'", LinearLayout.class);
        target.m_ivHeaderThumb1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_imageview_thumb1, "field 'm_ivHeaderThumb1'", ImageView.class);
        target.m_ivHeaderThumb2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_imageview_thumb2, "field 'm_ivHeaderThumb2'", ImageView.class);
        target.m_ivHeaderThumb3 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_imageview_thumb3, "field 'm_ivHeaderThumb3'", ImageView.class);
        target.m_tvGroupName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_textview_name, "field 'm_tvGroupName'", CustomTextView.class);
        target.m_tvVideoCnt = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_textview_count, "field 'm_tvVideoCnt'", CustomTextView.class);
        target.m_tvShufflePlay = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_videolist_textview_shuffleplay, "field 'm_tvShufflePlay'", CustomTextView.class);
        target.mBottomBannerAdView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.app_bottom_banner_adview, "field 'mBottomBannerAdView'", PublisherAdView.class);
        target.mLoadingLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.loading_progressbar_layout, "field 'mLoadingLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // Copies target to a local variable so the field can be cleared before the views are
        // released.
        LVideoListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity must not touch these views after this point, because each field is null.
        target.mTopContainer = null;
        target.mToolbar = null;
        target.mAppBarLayout = null;
        target.mListView = null;
        target.mRefreshLayout = null;
        target.m_llyHeaderVideoList = null;
        target.m_ivHeaderThumb1 = null;
        target.m_ivHeaderThumb2 = null;
        target.m_ivHeaderThumb3 = null;
        target.m_tvGroupName = null;
        target.m_tvVideoCnt = null;
        target.m_tvShufflePlay = null;
        target.mBottomBannerAdView = null;
        target.mLoadingLayout = null;
    }
}
