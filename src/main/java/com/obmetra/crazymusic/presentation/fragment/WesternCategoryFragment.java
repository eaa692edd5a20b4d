/*
 * Shows a fixed two-column grid of music categories for the country code us, and opens
 * LVideoListActivity with the tapped category. onViewCreated calls initContent, which first sets
 * up the RecyclerView, the refresh layout and the adapter, then loads the list from videoManager
 * into the adapter. The categories field is the same list handed to the adapter, so a click
 * position indexes straight into it.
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

public class WesternCategoryFragment extends BaseFragment {

    @BindView(R.id.fragment_category_western_smartrefreshlayout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.fragment_category_western_recyclerview)
    SwipeMenuRecyclerView mRecyclerView;

    /**
     * Created lazily and kept across view recreation, so setupRecyclerView reuses it.
     */
    private GroupListAdapter categoryAdapter = null;
    /**
     * Replaced by loadCategories. openCategory reads it by adapter position.
     */
    private ArrayList<PlaylistInfo> categories = new ArrayList<>(); //Category List

    //Listener
    private ItemClickListener categoryClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            openCategory(position);
        }

        // Deletion does nothing here. setupRecyclerView puts the adapter in non-edit mode.
        @Override
        public void onItemDelete(View view, int position) {

        }
    };

    private void initContent() {
        // Setup the Recycler-View
        setupRecyclerView();

        //Get MusicCategory List
        loadCategories();
    }

    /**
     * OnItem click event in RecyclerView
     */
    private void openCategory(int position) {
        // get throws for a position outside the list, so positions must come from the adapter
        // holding this same list. Null entries are skipped without opening anything.
        PlaylistInfo musicCategory = categories.get(position);
        if (musicCategory != null) {
            //Open LVideoListActivity
            Intent intent = new Intent(activity, LVideoListActivity.class);
            // The whole PlaylistInfo goes into the intent under INTENT_KEY_DATA_OBJECT. It must be
            // Serializable or Parcelable, and the receiving activity must read the same key.
            intent.putExtra("INTENT_KEY_DATA_OBJECT", musicCategory);
            startActivity(intent);
        }
    }

    /**
     * Setting RecyclerView
     */
    private void setupRecyclerView() {
        // Two columns, matching the span count given to the decoration below.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        mRecyclerView.setLayoutManager(layoutManager);

        // Pull-to-refresh and load-more are both off, so the list loads only once per view.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);

        if (categoryAdapter == null) {
            categoryAdapter = new GroupListAdapter(activity);
        }

        categoryAdapter.setEditMode(false);

        //Set CategoryClickListener
        categoryAdapter.setListener(categoryClickListener);
        mRecyclerView.setAdapter(categoryAdapter);

        //Set decoration
        int spacing_left_right = appUtils.dpToPx(5);
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(2, spacing_left_right, false, 0);
        // Each call adds one more decoration. This runs once per view creation, on a new
        // RecyclerView.
        mRecyclerView.addItemDecoration(decoration);
    }

    /**
     * Load MusicCategory List
     */
    private void loadCategories() {
        // Must run after setupRecyclerView, which creates categoryAdapter. Otherwise setItems
        // would be called on null.
        categories = videoManager.getCategoriesByCountry("us");
        categoryAdapter.setItems(categories);
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setupOptionsMenu() {
        super.setupOptionsMenu();
    }

    /** ActivityResult Event */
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
        // Inflated without a parent. The framework attaches the returned view.
        return inflater.inflate(R.layout.fragment_category_western, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initContent needs the bound views, so it runs only after the superclass has handled view
        // creation.
        super.onViewCreated(view, savedInstanceState);

        // Initialize Content
        initContent();
    }

}
