/*
 * Feeds the main pager with five tab pages: ranking, category, search, playlist and setting, in
 * that order. getItem maps a position to its tab, then reuses a fragment already stored under that
 * position. Otherwise it builds one through createFragment and stores it, so each page is created
 * at most once per adapter.
 */
package com.obmetra.crazymusic.presentation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obmetra.crazymusic.presentation.fragment.CategoryFragment;
import com.obmetra.crazymusic.presentation.fragment.PlayListFragment;
import com.obmetra.crazymusic.presentation.fragment.RankingFragment;
import com.obmetra.crazymusic.presentation.fragment.SearchFragment;
import com.obmetra.crazymusic.presentation.fragment.SettingFragment;
import com.obmetra.crazymusic.presentation.model.MainTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Filled lazily by getItem and never cleared, so it keeps every tab fragment created so far
     * for the adapter's lifetime.
     */
    private final Map<Integer, Fragment> fragmentCache = new HashMap<>();
    private final List<MainTab> tabs = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);

        tabs.add(MainTab.Ranking);
        tabs.add(MainTab.Category);

        tabs.add(MainTab.Search);
        tabs.add(MainTab.Playlist);

        tabs.add(MainTab.Setting);
    }

    @Override
    public Fragment getItem(int position) {
        // Five tabs means a position of 5 or more throws here, before any cache lookup.
        MainTab tab = tabs.get(position);
        Fragment fragment = getCachedFragment(position);

        if (fragment == null) {
            fragment = createFragment(tab);
            fragmentCache.put(position, fragment);
        }

        return fragment;
    }

    private Fragment getCachedFragment(int position) {
        return fragmentCache.get(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    private Fragment createFragment(MainTab tab) {
        // The fragment built depends on the tab's index field, not on where the tab sits in the
        // list: index 3 gives a playlist page, and any index outside 0..4 yields a ranking page.
        switch (tab.index) {
            case 0:
                return new RankingFragment();
            case 1:
                return new CategoryFragment();
            case 2:
                return new SearchFragment();
            case 3:
                return new PlayListFragment();
            case 4:
                return new SettingFragment();
            default:
                return new RankingFragment();
        }
    }
}
