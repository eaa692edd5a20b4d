/*
 * Supplies the category pager with two pages, Japan then Western, in the order the constructor
 * fixes. getItem looks up the region for a position, then checks a map keyed by that position. It
 * builds a fragment only when the map has none, so each page's fragment is created once and
 * returned again on later requests. getCachedFragment returns null for a page the pager has not
 * yet asked for.
 */
package com.obmetra.crazymusic.presentation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obmetra.crazymusic.presentation.fragment.JapanCategoryFragment;
import com.obmetra.crazymusic.presentation.fragment.WesternCategoryFragment;
import com.obmetra.crazymusic.presentation.model.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    /**
     * Keyed by page position rather than by region, and only ever added to, so a fragment stays
     * here as long as the adapter lives.
     */
    private final Map<Integer, Fragment> fragmentCache = new HashMap<>();
    private final List<Region> categories = new ArrayList<Region>();

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
        categories.add(Region.JAPAN);
        categories.add(Region.WESTERN);
    }

    @Override
    public Fragment getItem(int position) {
        // The list holds two regions, so a position outside 0..1 throws here before the cache is
        // consulted.
        Region region = categories.get(position);
        Fragment fragment = getCachedFragment(position);

        if (fragment == null) {
            fragment = createFragment(region);
            fragmentCache.put(position, fragment);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    private Fragment createFragment(Region region) {
        // Chooses by the region's index field, not by the constant itself: 0 gives the Japan page,
        // 1 the Western page, and any other index falls back to a Japan page.
        switch (region.index) {
            case 0:
                return new JapanCategoryFragment();
            case 1:
                return new WesternCategoryFragment();
            default:
                return new JapanCategoryFragment();
        }
    }

    public Fragment getCachedFragment(int position) {
        return fragmentCache.get(position);
    }

    public  Region getCategory(int position) {
        return categories.get(position);
    }
}
