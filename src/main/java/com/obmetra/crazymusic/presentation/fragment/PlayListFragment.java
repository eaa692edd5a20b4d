/*
 * Shows the user's playlists in a two-column grid under one header row, and lets the user open,
 * create, delete and drag-reorder them. The playlists field holds the list. reloadPlaylists fills
 * it from videoManager, and deletes and moves change it in place before saveOrder writes each
 * position as f_order into t_playlist. setupViews runs from onViewCreated and creates the adapter
 * and header views that reloading and the header refresh use, so it must run before them. Tab
 * selection and any return under request code 103 both call refreshAll. A local broadcast
 * receiver, registered only between onResume and onPause, refreshes the header thumbnails when
 * download state changes.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.RVideoListActivity;
import com.obmetra.crazymusic.presentation.adapter.GroupListAdapter;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.component.GridSpacingItemDecoration;
import com.obmetra.crazymusic.presentation.listener.AppReviewClickListener;
import com.obmetra.crazymusic.presentation.listener.ItemActionListener;
import com.obmetra.crazymusic.presentation.listener.ItemClickListener;
import com.obmetra.crazymusic.presentation.model2.PlaylistInfo;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

import java.util.ArrayList;
import java.util.Collections;

public class PlayListFragment extends BaseFragment implements MainActivity.TabSelectionListener {
    /**
     * Header views are counted in adapter positions, so code that works with playlist indexes
     * subtracts getHeaderItemCount from the adapter position.
     */
    @BindView(R.id.swipemenu_recyclerview)
    SwipeMenuRecyclerView mRecyclerView;
    @BindView(R.id.swipemenu_recyclerview_refreshlayout)
    SmartRefreshLayout mRefreshLayout;

    private CustomTextView editTextView;
    private LinearLayout downloadLayout;
    private GroupListAdapter adapter;
    private View headerView;

    /**
     * The grid shows playlists in this index order, and saveOrder stores each index plus one as
     * f_order. reloadPlaylists clears and refills this same instance instead of replacing it.
     */
    private ArrayList<PlaylistInfo> playlists = new ArrayList<>();
    /**
     * True only while an item is being dragged. showCreateDialog ignores the add button while it
     * is set.
     */
    private boolean dragging = false;

    /**
     * The position passed in is used directly as an index into playlists.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            openPlaylist(position);
        }

        @Override
        public void onItemDelete(View v, int position) {
            // The delete button removes the playlist right away, with no confirmation step.
            deletePlaylist(position);
        }
    };

    /**
     * Deletes the playlist's video rows from t_video first, then the playlist through
     * videoManager. The in-memory list, the adapter and the stored order change only if both steps
     * succeed. Any exception, such as an out-of-range index, is caught and ends the method.
     */
    private void deletePlaylist(int index) {
        try {
            PlaylistInfo info = playlists.get(index);
            int playlistId = info.user_playlist_id;

            // A playlist with a video in AppConfig2.downloadingIds is kept, and the user only
            // gets a toast.
            if (hasDownloadingVideos(String.valueOf(playlistId))) {
                appUtils.showShortToast(context.getString(R.string.toast_delete_playlist));
                return;
            }

            String[] args = {String.valueOf(playlistId)};
            if (databaseHelper.deleteRows("t_video", "f_playlist_id=?", args)) {
                if (videoManager.deletePlaylist(playlistId)) {
                    playlists.remove(index);
                    adapter.setItems(playlists);
                    adapter.notifyDataSetChanged();
                    // With fewer than three playlists left, for example after going from three to
                    // two, the bottom navigation of MainActivity is refreshed.
                    if (playlists.size() < 3) {
                        ((MainActivity) activity).getBottomNavigation().refresh();
                    }
                    // Renumbers the remaining playlists, so f_order runs 1 to n again with no gap
                    // where the removed one was.
                    saveOrder();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves the item one adjacent swap at a time, so every item between the two positions shifts
     * by one. For example, moving from 0 to 2 swaps (0,1) and then (1,2), which turns A,B,C into
     * B,C,A.
     */
    private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Returning false rejects the move, so holders of different view types are never
            // swapped.
            if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                return false;
            }

            // With one header, adapter position 3 becomes playlist index 2.
            int fromPosition = srcHolder.getAdapterPosition() - mRecyclerView.getHeaderItemCount();
            int toPosition = targetHolder.getAdapterPosition() - mRecyclerView.getHeaderItemCount();

            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(playlists, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(playlists, i, i - 1);
                }
            }

            adapter.notifyItemMoved(fromPosition, toPosition);
            adapter.setItems(playlists);
            // Every single move step is written at once, which rewrites f_order for all playlists.
            saveOrder();

            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

        }
    };

    private OnItemStateChangedListener stateChangedListener = (RecyclerView.ViewHolder holder, int actionState) -> {
        onDragStateChanged(holder, actionState);
    };

    /**
     * Shows the holder's cover only while it is being dragged, and redraws the whole adapter when
     * the drag returns to idle. Any other state clears dragging without touching the cover. The
     * holder must be a GroupListAdapter.ItemViewHolder, or the cast fails.
     */
    private void onDragStateChanged(RecyclerView.ViewHolder holder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragging = true;
            GroupListAdapter.ItemViewHolder vh = (GroupListAdapter.ItemViewHolder) holder;
            vh.showCover();
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            dragging = false;
            GroupListAdapter.ItemViewHolder vh = (GroupListAdapter.ItemViewHolder) holder;
            vh.hideCover();
            adapter.notifyDataSetChanged();
        } else {
            dragging = false;
        }
    }

    /**
     * Edit mode is not kept in a field. It is read back from the edit button's label, so the label
     * must equal R.string.done exactly while editing.
     */
    private boolean isEditMode() {
        return editTextView.getText().toString().equals(getString(R.string.done));
    }

    /**
     * Flips the label between done and edit, then applies the new mode to long-press dragging and
     * to the adapter, so reordering is only possible in edit mode. Clicks from views that are not
     * a CustomTextView change nothing.
     */
    private void toggleEditMode(View v) {
        if (v instanceof CustomTextView) {
            boolean editMode = false;
            if (!isEditMode()) {
                editTextView.setText(R.string.done);
                editMode = true;
            } else {
                editTextView.setText(R.string.edit);
                editMode = false;
            }

            mRecyclerView.setLongPressDragEnabled(editMode);
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing if videoManager reports failure. On success it reloads the whole list from the
     * store and scrolls to the last position. Exceptions are only printed.
     */
    private void createPlaylist(String playlistName) {
        try {
            if (videoManager.createPlaylist(playlistName)) {
                reloadPlaylists();
                // Playlist count plus header count minus one. Six playlists and one header give
                // position 6.
                int position = playlists.size() + mRecyclerView.getHeaderItemCount() - 1;
                mRecyclerView.scrollToPosition(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playlists with a count of zero or less are not opened. The activity returns under request
     * code 103, which makes onActivityResult refresh the tab.
     */
    private void openPlaylist(int index) {
        PlaylistInfo info = playlists.get(index);
        if (info == null || info.count <= 0) return;
        Intent intent = new Intent(activity, RVideoListActivity.class);
        intent.putExtra("INTENT_KEY_DATA_OBJECT", info);
        startActivityForResult(intent, 103);
    }

    /**
     * Returns true at the first video row of the playlist whose f_vid is in
     * AppConfig2.downloadingIds. A null cursor counts as no downloads.
     */
    private boolean hasDownloadingVideos(String playlistId) {
        boolean ret = false;
        String query = "SELECT * FROM t_video WHERE f_playlist_id='" + playlistId + "'";
        Cursor cursor = databaseHelper.query(query);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String vid = cursor.getString(cursor.getColumnIndex("f_vid"));
                if (AppConfig2.downloadingIds.contains(vid)) {
                    ret = true;
                    break;
                }
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * The action bar add button and the header's edit and download views all share clickListener,
     * so this method routes their clicks by view id.
     */
    private void onHeaderClick(View v) {
        int id = v.getId();

        if (R.id.actionbar_layout_left == id) {
            showCreateDialog();
        } else if (R.id.header_playlist_textview_edit == id) {
            toggleEditMode(v);
        } else if (R.id.header_playlist_layout_download == id) {
            openDownloadList();
        }
    }

    /**
     * Sets up the action bar view that MainActivity owns for this tab: it shows the add button and
     * the title, and sizes the icons from the theme's actionBarSize. No icon is resized if that
     * attribute can't be resolved or resolves to zero.
     */
    private void setupActionBar() {
        View layout = ((MainActivity) this.activity).getActionBarView();

        RelativeLayout leftLayout = (RelativeLayout) layout.findViewById(R.id.actionbar_layout_left);
        ImageView leftImageView = (ImageView) layout.findViewById(R.id.actionbar_image_left);
        ImageView rightImageView = (ImageView) layout.findViewById(R.id.actionbar_image_right);
        CustomTextView titleTextView = (CustomTextView)  layout.findViewById(R.id.actionbar_txt_title);
        View spaceLeft2View = layout.findViewById(R.id.actionbar_space_left2);

        spaceLeft2View.setVisibility(View.VISIBLE);
        leftLayout.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        leftImageView.setBackgroundResource(R.drawable.ic_add);
        titleTextView.setText(R.string.playlist);

        leftLayout.setOnClickListener(this.clickListener);

        // 버튼 크기 재설정
        TypedValue typedValue = new TypedValue();
        if (this.activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            int actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());

            if (actionBarSize > 0) {
                // For example, with a 56 px bar and dpToPx(10) returning 10, buttonSize is 56 - 20
                // = 36 and the add icon is 36 - 10 = 26 px square.
                int padding = appUtils.dpToPx(10);
                int subPadding = padding * 2;
                int buttonSize = actionBarSize - subPadding;

                RelativeLayout.LayoutParams leftImageParams = (RelativeLayout.LayoutParams)leftImageView.getLayoutParams();
                leftImageParams.width = buttonSize - padding;
                leftImageParams.height = buttonSize - padding;
                leftImageView.setLayoutParams(leftImageParams);

                // The right cover image gets the full buttonSize, 36 px in the example above, but
                // only when AppConfig2.showActionbarImage is set.
                if (AppConfig2.showActionbarImage) {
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
    protected void setupOptionsMenu() {
        super.setupOptionsMenu();
        // Runs on every options menu setup, so the shared action bar view is set back to this
        // tab's layout, title and add button.
        setupActionBar();
    }

    private void setupViews() {
        // Setup RecyclerView
        setupRecycler();
    }

    private void setupRecycler() {
        // The grid has two columns. Swipe, drag, pull-to-refresh and load-more all start disabled,
        // and only edit mode turns drag on.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemViewSwipeEnabled(false);
        mRecyclerView.setLongPressDragEnabled(false);
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);

        // 어뎁터 설정
        adapter = new GroupListAdapter(activity);
        adapter.setUserPlaylist(true);
        mRecyclerView.setOnItemMoveListener(itemMoveListener);
        adapter.setListener(itemClickListener);
        mRecyclerView.setOnItemStateChangedListener(stateChangedListener);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The headerView check inflates and adds the header at most once per fragment instance,
        // and it also wires the edit and download click listeners.
        if (headerView == null && inflater != null) {
            headerView = inflater.inflate(R.layout.header_playlist, null);
            downloadLayout = (LinearLayout) headerView.findViewById(R.id.header_playlist_layout_download);

            mRecyclerView.addHeaderView(headerView);
            editTextView = (CustomTextView) headerView.findViewById(R.id.header_playlist_textview_edit);
            editTextView.setOnClickListener(this.clickListener);
            downloadLayout.setOnClickListener(this.clickListener);
        }

        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // headerCount 1 matches the single header view added above, and spanCount 2 matches the
        // grid's column count.
        int spanCount = 2; int hSpace = appUtils.dpToPx(5); boolean includeEdge = false; int headerCount = 1;
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(spanCount, hSpace, includeEdge, headerCount);
        mRecyclerView.addItemDecoration(gridSpacingItemDecoration);
    }

    /**
     * Writes each playlist's 1-based position to f_order, one update per row, and sets
     * user_playlist_order to the same value. With three playlists they get 1, 2 and 3.
     */
    private void saveOrder() {
        int size = playlists.size();
        for (int i = 0; i < size; i++) {
            PlaylistInfo info = playlists.get(i);
            info.user_playlist_order = i + 1;

            ContentValues values = new ContentValues();
            values.put("f_order", info.user_playlist_order);
            String[] args = { String.valueOf(info.user_playlist_id) };
            databaseHelper.updateRows("t_playlist", values, "f_id=?", args);
        }
    }

    private View.OnClickListener clickListener = (View v) -> {
        onHeaderClick(v);
    };

    /**
     * Filled once, on the first refresh that finds thumbnails, with the five header image views in
     * order.
     */
    private ArrayList<ImageView> thumbViews = new ArrayList<>();
    /**
     * Hides the download area when downloads are disabled or there are no recent thumbnails.
     * Otherwise it loads the thumbnails into the header views through Glide and crops each one
     * with cropSquare before showing it.
     */
    private void refreshHeaderThumbs() {
        if (!AppConfig2.downloadEnabled && downloadLayout != null) {
            downloadLayout.setVisibility(View.GONE);
            return;
        }

        // Returns early until setupRecycler has inflated the header.
        if (headerView == null) return;

        // A new list is built from the thumbnails, so the loop below reads one fixed snapshot.
        ArrayList<String> thumbnails = new ArrayList<>(videoManager.getRecentThumbnails());
        if (thumbnails.size() > 0) {
            // View 리스트 갱신
            if (thumbViews.size() == 0) {
                int[] ids = {
                        R.id.header_playlist_imageview_thumb1, R.id.header_playlist_imageview_thumb2,
                        R.id.header_playlist_imageview_thumb3, R.id.header_playlist_imageview_thumb4,
                        R.id.header_playlist_imageview_thumb5 };

                for (int id : ids) {
                    ImageView view = (ImageView)downloadLayout.findViewById(id);
                    thumbViews.add(view);
                }
            }

            RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_default_cover_medium)
                .error(R.drawable.ic_default_cover_medium)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

            // i indexes thumbnails in step with thumbViews. With 2 thumbnails, views 3 to 5 get an
            // empty path.
            int i = 0;
            for (ImageView imageView : thumbViews) {
                String thumbnail = "";
                int length = thumbnails.size();
                if (i > -1 && i < length) {
                    thumbnail = thumbnails.get(i);
                }

                // Each load targets its own ImageView. A null bitmap from cropSquare leaves the
                // view unchanged. A failed load clears the bitmap and sets the default cover as
                // the background.
                Glide.with(this.activity)
                    .setDefaultRequestOptions(options)
                    .asBitmap()
                    .load(thumbnail)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                Bitmap bitmap = appUtils.cropSquare(resource, 0.45f);
                                if (bitmap != null)
                                    imageView.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            try {
                                imageView.setImageBitmap(null);
                                imageView.setBackgroundResource(R.drawable.ic_default_cover_medium);
                            } catch (Exception e) {
                            }
                        }
                    });

                i++;
            }

            // The area is shown whenever at least one thumbnail exists, even if some of the five
            // views got an empty path.
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears and refills the same playlists instance from videoManager, then hands it to the
     * adapter. If an exception occurs, the list keeps whatever was added before it.
     */
    private void reloadPlaylists() {
        try {
            playlists.clear();
            playlists.addAll(videoManager.getUserPlaylists());
            adapter.setItems(playlists);
            adapter.notifyDataSetChanged();
        } catch(Exception ex) {
        }
    }

    private AppReviewClickListener reviewRequester = () -> {
        openReview();
    };

    /**
     * Both the add flow and markAppReview use this listener. A cancel or an entered name hides the
     * keyboard first, and an entered name then goes to createPlaylist.
     */
    private ItemActionListener dialogListener = new ItemActionListener() {
        @Override
        public void onClose(View v) {
            // Cancel
            appUtils.hideKeyboardForActivity(activity);
        }

        @Override
        public void onTextEntered(View v, String newName) {
            // Check
            appUtils.hideKeyboardForActivity(activity);
            createPlaylist(newName);
        }

        @Override
        public void onShown() {
        }
    };

    /**
     * Does nothing during a drag. Otherwise it hands reviewRequester and dialogListener to
     * videoManager, which can call back into either one.
     */
    private void showCreateDialog() {
        if (dragging) return;

        videoManager.onAddPlaylistRequested(reviewRequester, dialogListener);
    }

    /**
     * Opens the same activity as a playlist tap but without a playlist extra. Request code 103
     * makes the return refresh this tab.
     */
    private void openDownloadList() {
        Intent intent = new Intent(activity, RVideoListActivity.class);
        startActivityForResult(intent, 103);
    }

    private BroadcastReceiver downloadStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshHeaderThumbs();
        }
    };

    /**
     * Runs when the review screen returns under code 101. It stores PREF_KEY_APP_REVIEW as true
     * and then shows the new-playlist name dialog with an empty starting name.
     */
    private void markAppReview() {
        preferences.putBoolean("PREF_KEY_APP_REVIEW", true);
        videoManager.showPlaylistNameDialog("", R.string.new_playlist_name, dialogListener);
    }

    /**
     * By default the store page is built from this app's package name. AppConfig2.reviewUrl
     * replaces it only when it is non-null and does not contain the excluded substring.
     */
    private void openReview() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        String reviewUrl = AppConfig2.reviewUrl;
        if (reviewUrl != null && !reviewUrl.contains("itunes")) {
            marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(reviewUrl));
        }
        startActivityForResult(marketIntent, 101);
    }

    /**
     * Refreshes the header thumbnails and then reloads the list; both read from videoManager.
     */
    private void refreshAll() {
        refreshHeaderThumbs();
        reloadPlaylists();
    }

    /**
     * 선택 이벤트
     */
    @Override
    public void onSelected() {
        refreshAll();
    }

    /**
     * 선택해제 이벤트
     */
    @Override
    public void onDeselected() {

    }

    /**
     * Code 101 comes back from the review screen and code 103 from RVideoListActivity; other codes
     * do nothing. resultCode is not checked, so a cancelled screen also triggers the follow-up
     * step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101:
                markAppReview();
                break;
            case 103:
                refreshAll();
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlist, null);
    }

    @Override
    public void onPause() {
        // The receiver is unregistered before super.onPause, so header refreshes stop while the
        // fragment is paused. onResume registers it again.
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(downloadStateReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only local broadcasts with the BROADCAST_CHANGED_DOWNLOADSTATE action reach
        // downloadStateReceiver.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(downloadStateReceiver, new IntentFilter("BROADCAST_CHANGED_DOWNLOADSTATE"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the grid, the adapter and the header each time a view is created.
        setupViews();
    }
}
