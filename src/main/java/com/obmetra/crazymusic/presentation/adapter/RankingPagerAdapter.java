/*
 * Serves the ranking pager's three chart pages, Japan, Western and Korea, in that order. Each
 * page's fragment is created the first time the pager asks for its position, and that same
 * fragment is returned on later requests. getRegion exposes the chart region behind a position, so
 * callers can tell which chart a page shows.
 */
package com.obmetra.crazymusic.presentation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obmetra.crazymusic.presentation.fragment.JapanRankingFragment;
import com.obmetra.crazymusic.presentation.fragment.KoreaRankingFragment;
import com.obmetra.crazymusic.presentation.fragment.WesternRankingFragment;
import com.obmetra.crazymusic.presentation.model.ChartRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingPagerAdapter extends FragmentPagerAdapter {
    /**
     * Filled lazily by getItem, keyed by position, and never cleared while the adapter lives.
     */
    private final Map<Integer, Fragment> fragmentCache = new HashMap<>();
    private final List<ChartRegion> regions = new ArrayList<ChartRegion>();

    public RankingPagerAdapter(FragmentManager fm) {
        super(fm);

        regions.add(ChartRegion.JAPAN);
        regions.add(ChartRegion.WESTERN);
        regions.add(ChartRegion.KOREA);
    }

    @Override
    public Fragment getItem(int position) {
        // Three regions means a position of 3 or more throws before the cache is checked.
        ChartRegion region = regions.get(position);
        Fragment fragment = getCachedFragment(position);

        if (fragment == null) {
            fragment = createFragment(region);
            fragmentCache.put(position, fragment);
        }

        return fragment;
    }

    private Fragment createFragment(ChartRegion region) {
        // The fragment class comes from the region's index field: 0 Japan, 1 Western, 2 Korea, and
        // any other index a Japan page.
        switch (region.index) {
            case 0:
                return new JapanRankingFragment();
            case 1:
                return new WesternRankingFragment();
            case 2:
                return new KoreaRankingFragment();
            default:
                return new JapanRankingFragment();
        }
    }

    private Fragment getCachedFragment(int position) {
        return fragmentCache.get(position);
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    public  ChartRegion getRegion(int position) {
        // Uses the same list and order as getItem, so the region returned always matches the page
        // at that position.
        return regions.get(position);
    }
}
