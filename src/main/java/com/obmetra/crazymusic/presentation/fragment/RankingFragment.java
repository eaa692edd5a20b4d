/*
 * Shows ranking pages in a ViewPager under a TabLayout, where each tab uses a custom title view.
 * The current tab gets white text and the selected background, and every other tab gets the main
 * text color and no background. setupTabs runs from onViewCreated. setupActionBar runs through
 * setupOptionsMenu and changes the action bar view that MainActivity also hands to the playlist
 * tab. The tab selection callbacks and the resume, pause and result overrides add no behaviour of
 * their own.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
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
import com.obmetra.crazymusic.presentation.adapter.RankingPagerAdapter;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.settings.AppConfig2;

public class RankingFragment extends BaseFragment implements MainActivity.TabSelectionListener {
    @BindView(R.id.fragment_ranking_tablayout)
    TabLayout mTabLayout;

    @BindView(R.id.fragment_ranking_pager)
    ViewPager mViewPager;

    /**
     * Created in each setupTabs with the activity's fragment manager. Its getCount sets the number
     * of tabs, and getRegion(i).labelRes gives each tab's label.
     */
    private RankingPagerAdapter pagerAdapter;

    /**
     * Hides the add button. The cover image shows only when AppConfig2.showActionbarImage is set,
     * sized as actionBarSize minus twice dpToPx(10).
     */
    private void setupActionBar() {
        View layout = ((MainActivity) this.activity).getActionBarView();

        RelativeLayout leftLayout = (RelativeLayout) layout.findViewById(R.id.actionbar_layout_left);
        ImageView rightImageView = (ImageView) layout.findViewById(R.id.actionbar_image_right);
        CustomTextView titleTextView = (CustomTextView)  layout.findViewById(R.id.actionbar_txt_title);

        // The add button area that the playlist tab shows is hidden on this tab.
        leftLayout.setVisibility(View.GONE);
        titleTextView.setVisibility(View.VISIBLE);

        titleTextView.setText(R.string.ranking);

        // 버튼 크기 재설정
        TypedValue typedValue = new TypedValue();
        if (this.activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            int actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());

            if (actionBarSize > 0) {
                // 커버 가리기
                if (AppConfig2.showActionbarImage) {
                    int padding = appUtils.dpToPx(10);
                    int subPadding = padding * 2;
                    int buttonSize = actionBarSize - subPadding;

                    rightImageView.setVisibility(View.VISIBLE);
                    rightImageView.setBackgroundResource(R.drawable.ic_default_cover_medium);
                    rightImageView.getLayoutParams().width = buttonSize;
                    rightImageView.getLayoutParams().height = buttonSize;
                } else {
                    rightImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onDeselected() {

    }

    @Override
    protected void setupOptionsMenu() {
        super.setupOptionsMenu();
        setupActionBar();
    }

    private void setupTabs() {
        mTabLayout.setupWithViewPager(mViewPager);

        FragmentManager manager = this.activity.getSupportFragmentManager();
        this.pagerAdapter = new RankingPagerAdapter(manager);

        // Keeps every page except the current one alive offscreen, so all pages stay created; with
        // four pages the limit is 3.
        mViewPager.setOffscreenPageLimit(this.pagerAdapter.getCount() - 1);
        mViewPager.setAdapter(this.pagerAdapter);

        // TabLayout 커스터마이징
        for(int i = 0; i < this.pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(R.layout.layout_custom_tab);
            View view = tab.getCustomView();
            CustomTextView textView = (CustomTextView) view.findViewById(R.id.customtab_textview_title);
            textView.setText(this.pagerAdapter.getRegion(i).labelRes);

            Drawable background = null;
            if (i == 0) {
                textView.setTextColor(Color.WHITE);
                background = ContextCompat.getDrawable(activity, R.drawable.drawable_selected_tab);
            } else {
                textView.setTextColor(ContextCompat.getColor(activity, R.color.color_app_maintext));
            }

            // 배경 넣기
            textView.setBackgroundDrawable(background);
        }

        // Swiping the pager selects the matching tab, and the listener below restyles the tabs, so
        // the styles follow both swipes and taps.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Tabs without a custom view are skipped.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    CustomTextView textView = (CustomTextView) view.findViewById(R.id.customtab_textview_title);
                    textView.setTextColor(Color.WHITE);

                    Drawable background = ContextCompat.getDrawable(activity, R.drawable.drawable_selected_tab);
                    textView.setBackgroundDrawable(background);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    CustomTextView textView = (CustomTextView) view.findViewById(R.id.customtab_textview_title);
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.color_app_maintext));

                    // 배경 넣기
                    textView.setBackgroundDrawable(null);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupTabs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
