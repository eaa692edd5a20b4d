/*
 * Lists the categories for the "jp" country code in a two-column grid and opens a selected one in
 * LVideoListActivity. When the view is created, it configures the grid, adapter and spacing, then
 * loads the categories into both the adapter and the categories field. A tap reads that same list
 * by position, so the adapter and the field must stay in step.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.activity.LVideoListActivity;
import com.obmetra.crazymusic.presentation.adapter.GroupListAdapter;
import com.obmetra.crazymusic.presentation.component.GridSpacingItemDecoration;
import com.obmetra.crazymusic.presentation.listener.ItemClickListener;
import com.obmetra.crazymusic.presentation.model2.PlaylistInfo;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

public class JapanCategoryFragment extends BaseFragment {
    @BindView(R.id.swipemenu_recyclerview) SwipeMenuRecyclerView mRecyclerView;
    @BindView(R.id.swipemenu_recyclerview_refreshlayout) SmartRefreshLayout mRefreshLayout;
    private GroupListAdapter groupAdapter = null;
    private ArrayList<PlaylistInfo> categories = new ArrayList<>();

    @Override
    protected void setupOptionsMenu() {
        super.setupOptionsMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_japan, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        setupRecyclerView();
        loadCategories();
    }

    private void setupRecyclerView() {
        // Two columns; the spacing decoration below is built with the same span count.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        mRecyclerView.setLayoutManager(layoutManager);

        // Pull-to-refresh and load-more are both off, because the list is loaded in full once.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);

        //Adapter
        if (groupAdapter == null) {
            groupAdapter = new GroupListAdapter(activity);
        }
        groupAdapter.setEditMode(false);
        groupAdapter.setListener(itemClickListener);
        mRecyclerView.setAdapter(groupAdapter);

        //Decoration
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(2, appUtils.dpToPx(5), false, 0);
        mRecyclerView.addItemDecoration(gridSpacingItemDecoration);
    }

    private void loadCategories() {
        // Replaces the list reference, so openCategory indexes exactly the list the adapter was
        // given.
        categories = videoManager.getCategoriesByCountry("jp");
        groupAdapter.setItems(categories);
        groupAdapter.notifyDataSetChanged();
    }

    private void openCategory(int position) {
        PlaylistInfo selectedItem = categories.get(position);
        // A null entry is ignored rather than opened.
        if (selectedItem != null) {
            Intent intent = new Intent(activity, LVideoListActivity.class);
            // The whole PlaylistInfo goes into the extras under this key; that putExtra overload
            // requires it to be Serializable or Parcelable.
            intent.putExtra("INTENT_KEY_DATA_OBJECT", selectedItem);
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            openCategory(position);
        }

        // Delete events are ignored; the adapter is set to non-edit mode.
        @Override
        public void onItemDelete(View itemView, int position) {

        }
    };
}
