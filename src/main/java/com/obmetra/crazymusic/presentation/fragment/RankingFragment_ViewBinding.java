/*
 * Keeps a reference to the fragment from construction until the first unbind. unbind clears that
 * reference before it clears the fields, so a repeated call throws IllegalStateException.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmetra.crazymusic.R;

/**
 * Fills mTabLayout and mViewPager from the view. A missing or mistyped view fails in
 * findRequiredViewAsType. unbind clears both fields.
 */
public class RankingFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between the constructor and the first unbind.
   */
  private RankingFragment target;

  public RankingFragment_ViewBinding(RankingFragment target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.fragment_ranking_tablayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.fragment_ranking_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    RankingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
