/*
 * Hosts the category pages in a ViewPager with a linked TabLayout whose tabs use a custom title
 * view, and sets the shared action bar to show the category title. When the view is created, the
 * pager and adapter are wired first, then every tab gets its custom view and initial style. After
 * that, the tab listener restyles tabs as the selection changes. The action bar is reconfigured
 * through the activity's action bar view whenever the options menu is set up.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.adapter.CategoryPagerAdapter;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.settings.AppConfig2;

public class CategoryFragment extends BaseFragment implements MainActivity.TabSelectionListener {
    @BindView(R.id.fragment_category_tablayout) TabLayout mTabLayout;
    @BindView(R.id.fragment_category_pager) ViewPager mViewPager;
    private CategoryPagerAdapter pagerAdapter;

    @Override
    protected void setupOptionsMenu() {
        super.setupOptionsMenu();
        updateActionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateActionBar() {
        // Assumes the host is a MainActivity; the three views are looked up in its action bar
        // layout on each call.
        View contentView = ((MainActivity) activity).getActionBarView();
        RelativeLayout mActionbarLayoutLeft = (RelativeLayout) contentView.findViewById(R.id.actionbar_layout_left);
        ImageView mActionbarImageRight = (ImageView) contentView.findViewById(R.id.actionbar_image_right);
        CustomTextView mActionbarTxtTitle = (CustomTextView) contentView.findViewById(R.id.actionbar_txt_title);

        //Left
        mActionbarLayoutLeft.setVisibility(View.GONE);

        //Title
        mActionbarTxtTitle.setVisibility(View.VISIBLE);
        mActionbarTxtTitle.setText(R.string.category);

        //Right
        TypedValue tv = new TypedValue();
        // The right image is changed only when the theme defines actionBarSize and it resolves to
        // a positive pixel height; otherwise it keeps its previous state.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            if (actionBarHeight > 0) {
                if (AppConfig2.showActionbarImage) {
                    // The icon fills the bar height less dpToPx(10) at top and bottom. For
                    // example, a 168 px bar with dpToPx(10) = 30 gives a 108 px square.
                    int iconSize = actionBarHeight - (appUtils.dpToPx(10) * 2);
                    mActionbarImageRight.setVisibility(View.VISIBLE);
                    mActionbarImageRight.setBackgroundResource(R.drawable.ic_default_cover_medium);
                    mActionbarImageRight.getLayoutParams().width = iconSize;
                    mActionbarImageRight.getLayoutParams().height = iconSize;
                } else {
                    mActionbarImageRight.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setupTabs() {
        setupViewPager();
        setupTabViews();
    }

    private void setupViewPager() {
        // Linking the two before setAdapter lets TabLayout create one tab per page when the
        // adapter is attached. setupTabViews relies on those tabs through getTabAt.
        mTabLayout.setupWithViewPager(mViewPager);
        pagerAdapter = new CategoryPagerAdapter(activity.getSupportFragmentManager());
        // A limit of count minus one keeps every page alive after its first load; with 3 pages the
        // pager retains 2 off-screen.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // updateTabStyle reads each tab's custom view, which setupTabViews installs right after
        // this method returns.
        mTabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    private void setupTabViews() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(R.layout.layout_custom_tab);
            CustomTextView tvTitle = (CustomTextView) tab.getCustomView().findViewById(R.id.customtab_textview_title);
            // Titles come from the adapter's category at the same index, so tab order matches page
            // order.
            tvTitle.setText(pagerAdapter.getCategory(i).labelRes);

            // Only the first tab starts highlighted, matching the page the pager shows first.
            if (i == 0) {
                updateTabStyle(tab, true);
            } else {
                updateTabStyle(tab, false);
            }
        }
    }

    private void updateTabStyle(TabLayout.Tab tab, boolean isSelected) {
        Drawable selectedBackground = null;
        CustomTextView tvTitle = null;

        // Selected tabs get white text on the selected-tab drawable; unselected tabs get the app's
        // main text color and no background.
        if (isSelected) {
            tvTitle = (CustomTextView) tab.getCustomView().findViewById(R.id.customtab_textview_title);
            tvTitle.setTextColor(Color.WHITE);

            selectedBackground = ContextCompat.getDrawable(activity, R.drawable.drawable_selected_tab);
        } else {
            tvTitle = (CustomTextView) tab.getCustomView().findViewById(R.id.customtab_textview_title);
            tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.color_app_maintext));

            selectedBackground = null;
        }

        tvTitle.setBackgroundDrawable(selectedBackground);
    }


    @Override
    public void onSelected() {

    }

    @Override
    public void onDeselected() {

    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            updateTabStyle(tab, true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            updateTabStyle(tab, false);
        }

        // Reselecting a tab keeps its current style.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs();
    }
}
