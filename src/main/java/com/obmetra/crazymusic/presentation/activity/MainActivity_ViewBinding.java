/*
 * Fills MainActivity's four annotated view fields from a root view by id, and clears them again on
 * unbind. Each lookup throws if the id is missing or the view has the wrong type.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.component.NonSwipeableViewPager;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mBottombarNavigation = Utils.findRequiredViewAsType(source, R.id.activity_main_bottombar, "field 'mBottombarNavigation'", AHBottomNavigation.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_main_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.activity_main_pager, "field 'mViewPager'", NonSwipeableViewPager.class);
        target.mBottomBannerAdView = Utils.findRequiredViewAsType(source, R.id.app_bottom_banner_adview, "field 'mBottomBannerAdView'", PublisherAdView.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // Unbinding is allowed only once: target is set to null below, so a second call throws
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views.
        target.mBottombarNavigation = null;
        target.mToolbar = null;
        target.mViewPager = null;
        target.mBottomBannerAdView = null;
    }
}
