/*
 * Shows one list of songs: a user playlist or the favorite playlist when the starting intent
 * carries a PlaylistInfo extra, and the download list when it does not. The rows are read from the
 * t_video table into the shared `videos` list, which is handed to the adapter. Every edit made
 * through the action sheet, the swipe delete menu or drag reordering changes that list and writes
 * back to the database. A collapsing app bar header shows the song count and up to three
 * thumbnails, and its scroll offset drives the toolbar title's fade and the back arrow's tint. Two
 * local broadcast receivers are active only between onResume and onPause, and they refresh the
 * cover image and the download status.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.jauker.widget.BadgeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.adapter.RVideoListAdapter;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.component.DividerItemDecoration;
import com.obmetra.crazymusic.presentation.listener.ItemActionListener;
import com.obmetra.crazymusic.presentation.listener.ItemEventListener;
import com.obmetra.crazymusic.presentation.model2.PlaylistInfo;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.settings.AppEnums;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The mode is fixed once in initData from the starting intent, and every later method branches on
 * `playlist`, `isDownloadList` or `listType`, never on the intent again.
 */
public class RVideoListActivity extends BaseActivity {

    @BindView(R.id.loading_progressbar_layout)
    RelativeLayout mLoadingLayout;
    private RelativeLayout actionBarLeftLayout;
    private ImageView actionBarLeftImage;
    private CustomTextView actionBarTitle;
    @BindView(R.id.activity_rvideolist_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.activity_rvideolist_layout_appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.activity_rvideolist_container)
    CoordinatorLayout mTopContainer;
    @BindView(R.id.swipemenu_recyclerview)
    SwipeMenuRecyclerView mRecyclerView;
    @BindView(R.id.swipemenu_recyclerview_refreshlayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.app_bottom_banner_adview)
    PublisherAdView mBottomBannerAdView;
    @BindView(R.id.header_videolist_imageview_thumb1)
    ImageView m_ivHeaderThumb1;
    @BindView(R.id.header_videolist_imageview_thumb2)
    ImageView m_ivHeaderThumb2;
    @BindView(R.id.header_videolist_imageview_thumb3)
    ImageView m_ivHeaderThumb3;
    @BindView(R.id.header_videolist_layout_background)
    LinearLayout m_llyHeaderBg;
    @BindView(R.id.header_videolist_textview_count)
    CustomTextView m_tvVideoCnt;
    @BindView(R.id.header_videolist_textview_shuffleplay)
    CustomTextView m_tvShufflePlay;
    @BindView(R.id.header_videolist_layout_title)
    LinearLayout m_llyGroupName;
    @BindView(R.id.header_videolist_textview_name)
    CustomTextView m_tvGroupName;

    private View headerEditView;

    private BadgeView editBadge;

    /**
     * A null value means the activity shows the download list, and several calls pass `playlist ==
     * null` to say so.
     */
    private PlaylistInfo playlist;
    /**
     * PLAYLIST, FAVORITE or DOWNLOAD. Renaming the group and the pencil badge are allowed only for
     * PLAYLIST.
     */
    private AppEnums.MainTab listType;
    private String groupName;
    /**
     * Holds the playlist id as a string so it can be used directly as a SQL argument. It stays
     * null in the download list, which makes renameGroup return early there.
     */
    private String playlistId;
    private boolean isDownloadList;
    /**
     * The same list object is cleared and refilled by loadVideos, so the adapter and the video
     * manager calls all work on this one live instance.
     */
    private ArrayList<Song> videos = new ArrayList<>();
    private RVideoListAdapter adapter;

    /**
     * Stays 0 until the app bar has been laid out. It is read again on every offset change, so the
     * value set here is only a first reading.
     */
    private int scrollRange = 0;
    /**
     * Blocks a second action sheet while one is showing. Only the dismiss listener sets it back to
     * false.
     */
    private boolean menuOpen = false;
    /**
     * The row that the open action sheet acts on. A value of -1 means no row, and every method
     * that checks the range ignores it.
     */
    private int selectedPosition = -1;

    /**
     * Runs 300 ms after setListeners so that the app bar has a measured scroll range by then.
     */
    private void updateScrollRange() {
        scrollRange = mAppBarLayout.getTotalScrollRange();
    }

    // Offsets the loading layout below the action bar.
    private void applyActionBarMargin() {
        TypedValue tv = new TypedValue();
        // If the theme does not define actionBarSize, the loading layout keeps its current margin.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // The cast assumes the loading layout's parent is a CoordinatorLayout. Any other
            // parent throws ClassCastException.
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)mLoadingLayout.getLayoutParams();
            lp.topMargin = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            mLoadingLayout.setLayoutParams(lp);
        }
    }

    /**
     * Records the position before the sheet opens, because the menu callbacks read
     * `selectedPosition` and not a parameter. Calls that arrive while a sheet is open are dropped
     * without any effect.
     */
    private void showItemMenu(int position) {
        if (!this.menuOpen) {
            this.selectedPosition = position;
            this.menuOpen = true;
            this.videoManager.showRecyclerActionSheet(this.mRecyclerView, position, this.menuClickListener, this.dismissListener, this.listType);
        }
    }

    /**
     * Runs however the sheet closes, so a selected item or a cancel both free the next
     * showItemMenu call.
     */
    private final DialogInterface.OnDismissListener dismissListener = (dialog) -> onMenuDismissed(dialog);
    private void onMenuDismissed(DialogInterface dialog) {
        this.menuOpen = false;
    }

    private final MenuItem.OnMenuItemClickListener menuClickListener = (item) -> onMenuItemSelected(item);
    /**
     * Sends each menu id to its action, which acts on `selectedPosition`. Only the close item
     * resets the position to -1. The method returns false for every item.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_close:
                this.selectedPosition = -1;
                break;
            case R.id.menu_addto_playlist:
                addToPlaylist();
                break;
            case R.id.menu_addto_faovite:
                addToFavorite();
                break;
            case R.id.menu_download_can:
                downloadVideo();
                break;
            case R.id.menu_download_cancel:
                cancelDownload();
                break;
            case R.id.menu_delete:
                deleteVideo(this.selectedPosition);
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Positions outside `videos`, such as -1 after the menu was closed, are ignored. In the
     * download list the song that is playing now cannot be deleted. A download status of 3 shows a
     * toast and leaves the row in place. Any other status deletes the database row found by its
     * db_id.
     */
    private void deleteVideo(int position) {
        if ((position < 0) || (position >= this.videos.size())) {
            return;
        }

        Song video = this.videos.get(position);

        if (this.isDownloadList && video.video_id.equalsIgnoreCase(AppConfig2.currentVideoId)) {
            appUtils.showShortToast(getString(R.string.cannot_delte_because_playing_now));
            return;
        }

        int state = videoManager.getDownloadStatus(video.video_id);

        // Only status 3 blocks deletion. Every other status falls through to the delete.
        if (state == 3) {
            appUtils.showShortToast(getString(R.string.toast_delete_video));
        } else { // delete video
            String sql = "f_id=?";
            String[] whereArgs = {String.valueOf(video.db_id)};
            boolean success = this.databaseHelper.deleteRows("t_video", sql, whereArgs);

            // If the database delete fails, the list, the adapter and the file stay exactly as
            // they were.
            if (success) {
                // The row is removed before setItems, so the list and the adapter stay in step. In
                // the download list the download record and the cached state in
                // AppConfig2.completedIds are dropped as well.
                this.videos.remove(position);
                this.adapter.setItems(this.videos);
                this.adapter.notifyDataSetChanged();

                if (this.isDownloadList) {
                    this.videoManager.deleteVideoFile(video.video_id);
                    AppConfig2.completedIds.remove(video.video_id);
                }

                // Passes true for the download list, matching how refreshList and cancelDownload
                // call it.
                this.videoManager.refreshRecyclerStatus(this.videos, this.mRecyclerView, this.playlist == null);
                updateVideoCount();
            }
        }
    }

    /**
     * One handler serves the back layout, the cover image, the header Edit text, the shuffle text
     * and the group name layout, and it picks the action by view id.
     */
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_layout_left:
                finishToMain();
                break;
            case R.id.actionbar_image_right:
                videoManager.resumeCurrentVideo();
                break;
            case R.id.header_edit_textview:
                toggleEditMode(v);
                break;
            case R.id.header_videolist_textview_shuffleplay:
                // The play mode is set before playVideoAt, and shuffle play always starts from
                // index 0.
                AppConfig2.repeatMode = AppEnums.RepeatMode.SHUFFLE.ordinal();
                videoManager.playVideoAt(videos, 0);
                break;
            case R.id.header_videolist_layout_title:
                editGroupName();
                break;
        }
    }

    /**
     * onMoreClick opens the popup menu and onRemoveClick opens the
     * right swipe menu.
     */
    private final ItemEventListener adapterListener = new ItemEventListener() {
        // Starts playback with the whole current list and the tapped index, so the player queue is
        // this screen's list in its current order.
        @Override
        public void onItemSelected(View v, int position) {
            videoManager.playVideoAt(videos, position);
        }

        @Override
        public void onMoreClick(View v, int position) {
            showItemMenu(position);
        }

        // Only slides the row open to show its delete item. The deletion itself happens when that
        // item is tapped, in onMenuItemClick.
        @Override
        public void onRemoveClick(View v, int position) {
            mRecyclerView.smoothOpenRightMenu(position); // right, smooth.
        }
    };

    private final SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, viewType) -> onCreateMenu(leftMenu, rightMenu, viewType);
    /**
     * Each row gets a single right-side delete item that is dp_70 wide and as tall as the row. The
     * left menu gets nothing, so there is nothing to open on that side.
     */
    private void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
        int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

        SwipeMenuItem deleteItem = new SwipeMenuItem(this)
                .setBackground(R.drawable.drawable_selector_red)
                .setImage(R.mipmap.ic_action_delete)
                .setText(getString(R.string.delete))
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(LayoutParams.MATCH_PARENT)
                ;
        rightMenu.addMenuItem(deleteItem); // The right menu.
    }

    private final SwipeMenuItemClickListener menuItemClickListener = menuBridge -> {
        onMenuItemClick(menuBridge);
    };
    /**
     * The menu is closed before the delete runs, so it does not stay open over a row that is about
     * to change. Only direction -1 acts, and the right menu built in onCreateMenu is the only one
     * that has an item.
     */
    private void onMenuItemClick(SwipeMenuBridge menuBridge) {
        menuBridge.closeMenu();

        int direction = menuBridge.getDirection();

        int adapterPosition = menuBridge.getAdapterPosition(); // Position of the item in the Adapter.

        if (direction == -1) {
            // right menu
            deleteVideo(adapterPosition);
        }
    }

    private final OnItemMoveListener itemMoveListener = new OnItemMoveListener() {

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Returning false when the view types differ keeps a song row from being swapped with
            // a header view.
            if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                return false;
            }

            // Adapter positions count the header views, but `videos` does not. With one header,
            // adapter position 3 maps to list index 2, and so on.
            int fromPosition = srcHolder.getAdapterPosition() - mRecyclerView.getHeaderItemCount();
            int toPosition = targetHolder.getAdapterPosition() - mRecyclerView.getHeaderItemCount();
            // The swap is applied to the list and reported to the adapter before saving, so the
            // row on screen moves at once.
            Collections.swap(videos, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);

            adapter.setItems(videos);

            // Each swap step during a drag rewrites the stored list and then reloads `videos` from
            // the database, so the ids and order on disk follow every step.
            saveVideoList();

            return true; // the item was moved.
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };

    private final OnItemStateChangedListener itemStateListener = (srcHolder, actionState) -> onItemStateChanged(srcHolder, actionState);
    /**
     * The cast assumes every dragged holder is an ItemViewHolder. When the drag ends, the
     * highlight is removed and the rows' statuses are refreshed.
     */
    private void onItemStateChanged(RecyclerView.ViewHolder srcHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            ((RVideoListAdapter.ItemViewHolder)srcHolder).highlight();
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            ((RVideoListAdapter.ItemViewHolder)srcHolder).unhighlight();
            refreshList();
        }
    }

    /**
     * The offset runs from 0 when the app bar is expanded down to -scrollRange when it is
     * collapsed, and the title alpha is |offset| / range. With a range of 400 and an offset of
     * -100, the alpha is 0.25. The back arrow turns black once |offset| reaches 300, which is the
     * integer 400*3/4, and it is white otherwise. With a range of 0 the title stays fully opaque
     * and the arrow stays white.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        scrollRange = mAppBarLayout.getTotalScrollRange();
        if (scrollRange != 0) {
            this.actionBarTitle.setAlpha((float)Math.abs(verticalOffset) / scrollRange);

            if (verticalOffset == 0) {
                this.actionBarTitle.setTextColor(ContextCompat.getColor(this, R.color.color_app_maintext));
            } else {
                this.actionBarTitle.setTextColor(Color.BLACK);
                if (Math.abs(verticalOffset) >= (scrollRange * 3 / 4)) {
                    this.actionBarLeftImage.setColorFilter(Color.BLACK);
                    return;
                }
            }
        } else {
            this.actionBarTitle.setAlpha(1.0f);
        }
        this.actionBarLeftImage.setColorFilter(Color.WHITE);
    }

    /**
     * The edit state is stored only in the button's own text: the text "edit" means edit mode is
     * off. Turning it on enables long-press drag, removal and reordering, and hides the more
     * buttons. Only in a PLAYLIST does it also show the pencil badge and make the name tappable.
     * Turning it off clears the name click listener and hides the badge in every mode. Views that
     * are not CustomTextView are ignored.
     */
    private void toggleEditMode(View view) {
        if (view instanceof CustomTextView) {
            CustomTextView textView = (CustomTextView)view;
            if (textView.getText().toString().equals(getString(R.string.edit))) {
                textView.setText(R.string.done);
                this.mRecyclerView.setLongPressDragEnabled(true); // open the drag and drop of the long press list item
                this.adapter.setRemovable(true);
                this.adapter.setReorderable(true); // Turn on Item drag and drop
                this.adapter.setMoreVisible(false);

                if (this.listType == AppEnums.MainTab.PLAYLIST) {
                    this.editBadge.setVisibility(View.VISIBLE);
                    this.m_llyGroupName.setOnClickListener(clickListener);
                }
            } else {
                textView.setText(R.string.edit);
                this.mRecyclerView.setLongPressDragEnabled(false); // close the drag and drop of the long press list item
                this.adapter.setRemovable(false);
                this.adapter.setReorderable(false); // Turn off Item drag and drop
                this.adapter.setMoreVisible(true);
                this.m_llyGroupName.setOnClickListener(null);
                this.editBadge.setVisibility(View.GONE);
            }

            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closing the dialog and confirming a name both hide the keyboard. Only a confirmed name
     * reaches renameGroup.
     */
    private final ItemActionListener nameDialogListener = new ItemActionListener() {
        @Override
        public void onShown() {
        }

        @Override
        public void onClose(View v) {
            hideKeyboard();
        }

        @Override
        public void onTextEntered(View v, String name) {
            hideKeyboard();
            renameGroup(name);
        }
    };

    /**
     * One shared instance, so views can be compared against it and reattached without making new
     * lambdas.
     */
    private final View.OnClickListener clickListener = (v) -> onViewClick(v);

    /**
     * The order matters. Views must be bound before any of them are used. initData sets groupName
     * before initActionBar shows it as the title. The adapter exists before loadVideos calls
     * setItems. loadHeaderThumbs runs after `videos` has been filled, because it reads the first
     * three items.
     */
    private void initialize() {
        // ButterKnife requires an explicit binding call for activities
        ButterKnife.bind(this);

        initData();
        initActionBar();
        initHeader();
        initRecyclerView();
        setListeners();
        loadVideos();
        loadHeaderThumbs();
        refreshList();

        loadBannerAd();
    }

    private void initData() {
        // A missing extra gives null, which selects download mode below.
        this.playlist = (PlaylistInfo)getIntent().getSerializableExtra("INTENT_KEY_DATA_OBJECT");

        if (this.playlist != null) {
            this.isDownloadList = false;
            this.groupName = this.playlist.user_playlist_title;
            this.playlistId = String.valueOf(this.playlist.user_playlist_id);

            // A playlist counts as FAVORITE only when its id equals the favorite playlist id
            // reported by the video manager. All other playlists are PLAYLIST.
            this.listType = this.videoManager.getFavoritePlaylistId() == this.playlist.user_playlist_id ?
                    AppEnums.MainTab.FAVORITE : AppEnums.MainTab.PLAYLIST;

            // This first count comes from the playlist object and is replaced by the real row
            // count when loadVideos runs. The Japanese format has no space and no plural.
            // Elsewhere "songs" is used only for counts above 1, so both 0 and 1 use the singular
            // string.
            if (videoManager.isJapaneseLocale()) {
                m_tvVideoCnt.setText(String.format(Locale.getDefault(), "%d%s", this.playlist.count, context.getString(R.string.song)));
            } else {
                m_tvVideoCnt.setText(
                        this.playlist.count > 1 ?
                                String.format(Locale.getDefault(), "%d %s", this.playlist.count, context.getString(R.string.songs)) :
                                String.format(Locale.getDefault(), "%d %s", this.playlist.count, context.getString(R.string.song))
                );
            }
        } else {
            this.isDownloadList = true;
            this.groupName = getString(R.string.download);
            this.listType = AppEnums.MainTab.DOWNLOAD;
        }

        m_tvGroupName.setText(this.groupName);
    }

    private void initActionBar() {
        // Removing the toolbar's default start and end insets lets the custom view below fill the
        // full width.
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The view is inflated without a parent, so its size comes from the
            // ActionBar.LayoutParams passed to setCustomView.
            View actionbar = inflater.inflate(R.layout.layout_actionbar, null);

            // A transparent background lets the app bar behind it show through while it collapses.
            actionbar.setBackgroundColor(Color.TRANSPARENT);

            actionBarLeftLayout = (RelativeLayout) actionbar.findViewById(R.id.actionbar_layout_left);
            actionBarLeftImage = (ImageView) actionbar.findViewById(R.id.actionbar_image_left);
            coverImage = (ImageView) actionbar.findViewById(R.id.actionbar_image_right);
            actionBarTitle = (CustomTextView) actionbar.findViewById(R.id.actionbar_txt_left);
            actionbar.findViewById(R.id.actionbar_space_left2).setVisibility(View.VISIBLE);

            actionBarLeftLayout.setVisibility(View.VISIBLE);
            actionBarTitle.setVisibility(View.VISIBLE);

            actionBarLeftImage.setImageResource(R.drawable.ic_back);
            actionBarLeftImage.setColorFilter(Color.WHITE);   // White Tint
            actionBarTitle.setText(this.groupName);

            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                if (actionBarHeight > 0) {
                    // Sizes are in pixels. For example, with an action bar height of 168 and a
                    // 10dp margin of 30, size is 168-60=108, the back arrow becomes 78 square and
                    // the cover becomes 108 square.
                    int margin = this.appUtils.dpToPx(10);
                    int size = actionBarHeight - margin * 2;
                    actionBarLeftImage.getLayoutParams().width = size - margin;
                    actionBarLeftImage.getLayoutParams().height = size - margin;

                    // The cover is shown and clickable only when AppConfig2.showActionbarImage is
                    // set.
                    if (AppConfig2.showActionbarImage) {
                        coverImage.setVisibility(View.VISIBLE);
                        coverImage.setBackgroundResource(R.drawable.ic_default_cover_medium);
                        coverImage.getLayoutParams().width = size;
                        coverImage.getLayoutParams().height = size;
                        coverImage.setOnClickListener(clickListener);
                    } else {
                        coverImage.setVisibility(View.GONE);
                    }
                }
            }

            // The custom view spans the full width of the bar and is centered vertically at its
            // own wrapped height.
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowCustomEnabled(true);
                ab.setDisplayShowTitleEnabled(false);
                ab.setCustomView(actionbar, params);
            }
        }
    }

    private void initHeader() {
        // Default cover backgrounds show until loadHeaderThumbs sets real bitmaps over them.
        this.m_ivHeaderThumb1.setBackgroundResource(R.drawable.ic_default_cover_medium);
        this.m_ivHeaderThumb2.setBackgroundResource(R.drawable.ic_default_cover_medium);
        this.m_ivHeaderThumb3.setBackgroundResource(R.drawable.ic_default_cover_medium);

        // The margin is applied in a posted task, so it runs after the current setup pass has
        // finished.
        mLoadingLayout.post(this::applyActionBarMargin);

        // A pencil glyph from the bundled icon font, anchored to the bottom right of the group
        // name. It stays hidden until toggleEditMode turns on edit mode for a PLAYLIST.
        this.editBadge = new BadgeView(this);
        Typeface badgeFont = Typeface.createFromAsset(context.getAssets(), "fonts/awesome.ttf");
        this.editBadge.setTypeface(badgeFont);
        this.editBadge.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);
        this.editBadge.setText(R.string.symbol_pencil);
        this.editBadge.setBadgeMargin(0, 0, 0, 7);
        this.editBadge.setTargetView(this.m_tvGroupName);
        this.editBadge.setVisibility(View.GONE);
    }

    /**
     * Swipe-to-dismiss stays off in every mode, and drag starts off until edit mode turns it on.
     * The header holding the Edit button is inflated and added only once, guarded by the null
     * check, and it is added before the adapter is set.
     */
    private void initRecyclerView() {
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.mRecyclerView.setItemViewSwipeEnabled(false); // disable swipe to delete items.
        this.mRecyclerView.setLongPressDragEnabled(false); // close the drag and drop of the long press list item

        this.adapter = new RVideoListAdapter(this);
        this.adapter.setMoreVisible(true);

        this.adapter.setListener(this.adapterListener);
        this.mRecyclerView.setSwipeMenuCreator(this.swipeMenuCreator);
        this.mRecyclerView.setSwipeMenuItemClickListener(this.menuItemClickListener);
        this.mRecyclerView.setOnItemMoveListener(this.itemMoveListener); // monitor item drag and drop
        this.mRecyclerView.setOnItemStateChangedListener(this.itemStateListener);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (this.headerEditView == null && inflater != null) {
            this.headerEditView = inflater.inflate(R.layout.header_edit, null);
            this.mRecyclerView.addHeaderView(this.headerEditView);

            this.headerEditView.findViewById(R.id.header_edit_textview).setOnClickListener(this.clickListener);
        }

        this.mRecyclerView.setAdapter(this.adapter);

        DividerItemDecoration decoration = new DividerItemDecoration(this,
                ContextCompat.getColor(this, R.color.color_listview_divider), 1.0f);
        this.mRecyclerView.addItemDecoration(decoration);

        // Pull-to-refresh and load-more are both turned off, so this layout never starts a refresh
        // or load-more on its own.
        this.mRefreshLayout.setEnableAutoLoadMore(false);
        this.mRefreshLayout.setEnableRefresh(false);
        this.mRefreshLayout.setEnableLoadMore(false);
    }

    /**
     * Replaces every stored row of this list with the current `videos`. Playlist rows are matched
     * by f_playlist_id, download rows as loadVideos reads them: f_download 3 or 6 outside any
     * playlist or favorite. Playlist rows get f_favorite only when the playlist is the favorite
     * one; download rows keep their download state.
     */
    private void saveVideoList() {
        // The download branch uses the same filter as the loadVideos query, so exactly the rows
        // shown are the ones deleted and replaced.
        String whereClause = "";
        String[] whereArgs = null;
        if (this.playlist != null && this.playlistId != null) {
            // playlist or favorite
            whereClause = "f_playlist_id=?";
            whereArgs = new String[1];
            whereArgs[0] = this.playlistId;
        } else {
            // download
            whereClause = "f_favorite ISNULL AND f_playlist_id ISNULL AND (f_download=? OR f_download=?)";
            whereArgs = new String[2];
            whereArgs[0] = String.valueOf(3);
            whereArgs[1] = String.valueOf(6);
        }

        // delete the old video list.
        this.databaseHelper.deleteRows("t_video", whereClause, whereArgs);

        // create new video data set
        ArrayList<ContentValues> valuesList = new ArrayList<>();

        // Rows are inserted in the current list order. loadVideos reads them back ORDER BY f_id,
        // so the saved order depends on the ids the inserts receive.
        for (int i = 0, size = this.videos.size(); i < size; i++) {
            Song video = this.videos.get(i);

            ContentValues values = new ContentValues();
            values.put("f_title", video.title);
            values.put("f_vid", video.video_id);
            values.put("f_small_thumb", video.small_thumb);
            values.put("f_medium_thumb", video.medium_thumb);
            values.put("f_big_thumb", video.big_thumb);

            // Playlist rows carry no f_download, and download rows carry neither a playlist id nor
            // f_favorite, which keeps them matching the download filter.
            if (this.playlist != null) {
                values.put("f_playlist_id", this.playlist.user_playlist_id);

                if (this.playlist.user_playlist_favorite == 1) {
                    values.put("f_favorite", 1);
                }
            } else {
                values.put("f_download", video.download);
            }

            valuesList.add(values);
        }

        // insert the new data
        this.databaseHelper.insertRows("t_video", valuesList);

        // Reloading replaces `videos` with new Song objects that carry the new db_id values, which
        // deleteVideo later uses to find rows.
        loadVideos();
        updateVideoCount();
    }

    /**
     * Passes both the song and its position so the video manager can update that row in the
     * recycler view.
     */
    private void downloadVideo() {
        Song video = this.videos.get(this.selectedPosition);
        this.videoManager.beginDownload(video, this.mRecyclerView, null, this.selectedPosition);
    }
    /**
     * Only the in-memory list changes here. The download list drops the row, while other lists
     * keep it with progress and download set to 0. The count and the statuses are refreshed only
     * for the download list, because only there does the number of rows change.
     */
    private void cancelDownload() {
        Song video = this.videos.get(this.selectedPosition);
        videoManager.cancelDownload(video, this.mRecyclerView, null, this.selectedPosition);

        if (this.isDownloadList) {
            this.videos.remove(this.selectedPosition);
        } else {
            this.videos.get(this.selectedPosition).progress = 0;
            this.videos.get(this.selectedPosition).download = 0;
        }

        adapter.notifyDataSetChanged();

        if (this.isDownloadList) {
            this.videoManager.refreshRecyclerStatus(this.videos, this.mRecyclerView, this.playlist == null);
            updateVideoCount();
        }
    }

    /**
     * Out-of-range selections are ignored. The target screen receives the song and this class's
     * simple name, and it is started for result with request code 102.
     */
    private void addToPlaylist() {
        if ((this.selectedPosition < 0) || (this.selectedPosition >= this.videos.size())) {
            return;
        }

        Song video = this.videos.get(this.selectedPosition);

        Bundle bundle = new Bundle();
        bundle.putParcelable("INTENT_KEY_DATA_OBJECT", video);
        bundle.putString("INTENT_KEY_FROM_ANYCLASS", RVideoListActivity.class.getSimpleName());

        Intent intent = new Intent(RVideoListActivity.this, PlayListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 102);
    }

    /**
     * Ignores out-of-range selections, as addToPlaylist does, before handing the song to the video
     * manager.
     */
    private void addToFavorite() {
        if ((this.selectedPosition < 0) || (this.selectedPosition >= this.videos.size())) {
            return;
        }

        Song video = this.videos.get(this.selectedPosition);
        this.videoManager.addToFavorite(video, true);
    }

    /**
     * Uses the same count format as initData and loadVideos, but based on `videos.size()`. It then
     * reloads the header thumbnails, because a delete or reorder can change the first three items.
     */
    private void updateVideoCount() {
        if (videoManager.isJapaneseLocale()) {
            m_tvVideoCnt.setText(String.format(Locale.getDefault(), "%d%s", this.videos.size(), context.getString(R.string.song)));
        } else {
            m_tvVideoCnt.setText(this.videos.size() > 1 ?
                    String.format(Locale.getDefault(), "%d %s", this.videos.size(), context.getString(R.string.songs)) :
                    String.format(Locale.getDefault(), "%d %s", this.videos.size(), context.getString(R.string.song))
            );
        }

        loadHeaderThumbs();
    }

    /**
     * Rebuilds `videos` from the database. The download list holds only rows with no playlist and
     * no favorite flag, in state 3 or 6. A state 6 row is kept only if its audio file exists; the
     * ids of missing files are collected and handed to handleMissingVideos after the cursor is
     * closed. If the query returns no cursor, the list stays empty and the adapter is not updated.
     */
    private void loadVideos() {
        String query = "";

        this.videos.clear();
        ArrayList<String> wrongFiles = new ArrayList<>();

        // The download query returns only status 3 or 6 rows, so the loop below never sees any
        // other status for this list.
        if (this.isDownloadList) {
            // download
            query = "SELECT * FROM t_video WHERE f_favorite ISNULL AND f_playlist_id ISNULL AND (f_download=3 OR f_download=6) ORDER BY f_id";
        } else {
            // playlsit or favorite
            query = "SELECT * FROM t_video WHERE f_playlist_id='" + this.playlistId + "' ORDER BY f_id";
        }

        // Columns are read by name, so the column order of t_video does not matter here.
        Cursor c = this.databaseHelper.query(query);

        if (c != null) {
            while (c.moveToNext()) {
                int f_id = c.getInt(c.getColumnIndex("f_id"));
                String f_title = c.getString(c.getColumnIndex("f_title"));
                String f_vid = c.getString(c.getColumnIndex("f_vid"));
                String f_small_thumb = c.getString(c.getColumnIndex("f_small_thumb"));
                String f_medium_thumb = c.getString(c.getColumnIndex("f_medium_thumb"));
                String f_big_thumb = c.getString(c.getColumnIndex("f_big_thumb"));
                int f_download = c.getInt(c.getColumnIndex("f_download"));
                int f_favorite = c.getInt(c.getColumnIndex("f_favorite"));

                Song video = new Song();
                video.db_id = f_id;
                video.title = f_title;
                video.video_id = f_vid;
                video.small_thumb = f_small_thumb;
                video.medium_thumb = f_medium_thumb;
                video.big_thumb = f_big_thumb;
                video.download = f_download;
                video.favorite = f_favorite;

                // Status 3 rows are always kept. Status 6 rows depend on whether the file is on
                // disk, so the list shows only downloads whose file can be found.
                if (this.isDownloadList) {
                    if (f_download == 3) {
                        videos.add(video);
                    } else if (f_download == 6) {
                        String audioPath = this.videoManager.getVideoFile(f_vid).getAbsolutePath();
                        if (this.appUtils.fileExists(new File(audioPath))) {
                            videos.add(video);
                        } else {
                            wrongFiles.add(f_vid);
                        }
                    }
                } else {
                    videos.add(video);
                }
            }

            // The cursor is closed before handleMissingVideos runs, so that call never overlaps an
            // open cursor on this query.
            c.close();

            adapter.setItems(videos);

            if (videoManager.isJapaneseLocale()) {
                m_tvVideoCnt.setText(String.format(Locale.getDefault(), "%d%s", this.videos.size(), context.getString(R.string.song)));
            } else {
                m_tvVideoCnt.setText(this.videos.size() > 1 ?
                        String.format(Locale.getDefault(), "%d %s", this.videos.size(), context.getString(R.string.songs)) :
                        String.format(Locale.getDefault(), "%d %s", this.videos.size(), context.getString(R.string.song))
                );
            }
        }

        // Missing files are reported only when at least one status 6 row had no file. The call
        // comes after the list is built, so those rows are already left out of it.
        if (wrongFiles.size() > 0) { // there is unsynchronised data between real file and data in db.
            this.videoManager.handleMissingVideos(wrongFiles);
        }
    }

    /**
     * The offset listener also reads the range on every change, so the delayed read only matters
     * before the first scroll.
     */
    private void setListeners() {
        this.actionBarLeftLayout.setOnClickListener(this.clickListener);
        this.m_tvShufflePlay.setOnClickListener(this.clickListener);

        // read the scroll range after a delay so that the app bar has been laid out.
        new Handler().postDelayed(() -> updateScrollRange(), 300);

        this.mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> onOffsetChanged(appBarLayout, verticalOffset));
    }

    /**
     * Slot 0 uses the first song's big thumbnail and slots 1 and 2 use medium ones. With fewer
     * than three songs the first get() that is out of range throws, the catch swallows it, and the
     * rest of the slots keep an empty string. For example, with two songs the third slot is left
     * empty.
     */
    private void loadHeaderThumbs() {
        final ImageView[] imageViews = new ImageView[3];
        imageViews[0] = m_ivHeaderThumb1;
        imageViews[1] = m_ivHeaderThumb2;
        imageViews[2] = m_ivHeaderThumb3;

        final String[] thumbs = new String[3];
        for (int i = 0; i < thumbs.length; i++) {
            thumbs[i] = "";
        }

        try {
            thumbs[0] = this.videos.get(0).big_thumb;
            thumbs[1] = this.videos.get(1).medium_thumb;
            thumbs[2] = this.videos.get(2).medium_thumb;
        } catch (Exception ignored) {
        }

        int size = thumbs.length;
        for (int i = 0; i < size; i++) {
            // A final copy of the loop index so the anonymous target can reach its own ImageView
            // after the load finishes.
            final int index = i;
            // The default cover is used both while loading and on error, and both original and
            // transformed images are cached on disk.
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.drawable.ic_default_cover_medium)
                    .error(R.drawable.ic_default_cover_medium)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            Glide.with(this.context)
                    .setDefaultRequestOptions(options)
                    .asBitmap()
                    .load(thumbs[i])
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                            if (resource != null) {
                                // The bitmap from cropSquare is shown. If the crop returns null,
                                // the view keeps whatever it showed before.
                                Bitmap cropped = appUtils.cropSquare(resource, 0.45f);
                                if (cropped != null) {
                                    imageViews[index].setImageBitmap(cropped);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            try {
                                // On failure the bitmap is cleared so the default cover background
                                // shows again.
                                imageViews[index].setImageBitmap(null);
                                imageViews[index].setBackgroundResource(R.drawable.ic_default_cover_medium);
                            } catch (Exception ignored) {
                            }
                        }
                    });
        }
    }

    /**
     * Reloads the action bar cover each time the playing thumbnail changes. It receives nothing
     * while the activity is paused.
     */
    private final BroadcastReceiver thumbnailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCover(coverImage);
        }
    };

    /**
     * Any download status change refreshes the row statuses and, for the download list, the count.
     */
    private BroadcastReceiver downloadStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    /**
     * Updates the status shown on each row without reloading from the database. The count is
     * refreshed only in the download list.
     */
    private void refreshList() {
        this.videoManager.refreshRecyclerStatus(this.videos, this.mRecyclerView, this.playlist == null);

        if (this.isDownloadList) {
            updateVideoCount();
        }
    }

    /**
     * The banner stays hidden until an ad loads. Each failed load makes the same request again.
     */
    private void loadBannerAd() {
        mBottomBannerAdView.setVisibility(View.GONE);

        if (videoManager.isAdEnabled()) {
            final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

            mBottomBannerAdView.loadAd(adRequest);
            mBottomBannerAdView.setAdListener(
                    new AdListener()
                    {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            if (mBottomBannerAdView != null) {
                                mBottomBannerAdView.loadAd(adRequest);
                            }
                        }

                        @Override
                        public void onAdLoaded()
                        {
                            // Bottom padding of 56dp keeps the last rows from sitting under the
                            // banner. At a density of 3.0 this is 168 pixels.
                            mBottomBannerAdView.setVisibility(View.VISIBLE);

                            int paddingDp = 56; //Bottom Banner Ad Height is 56(dp)
                            int paddingPixel = (int)TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());

                            mRecyclerView.setPadding(0, 0, 0, paddingPixel);
                        }
                    }
            );
        }
    }

    /**
     * Only a PLAYLIST can be renamed. The dialog opens filled in with the current name.
     */
    private void editGroupName() {
        if (this.listType != AppEnums.MainTab.PLAYLIST) {
            return;
        }

        videoManager.showPlaylistNameDialog(
                this.groupName, // the default value of playlist name to be editable
                R.string.enter_name, // dialog message
                this.nameDialogListener);
    }

    private void hideKeyboard() {
        appUtils.hideKeyboard(getCurrentFocus());
    }

    /**
     * Writes the new title to t_playlist where f_id equals this playlist's id, then shows it in
     * the header name. Nothing happens in download mode or for the favorite playlist.
     */
    private void renameGroup(String groupName) {
        if (this.playlistId == null || this.listType != AppEnums.MainTab.PLAYLIST) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("f_title", groupName);

        String sql = "f_id=?";
        String[] whereArgs = {this.playlistId};
        this.databaseHelper.updateRows("t_playlist", values, sql, whereArgs);

        this.groupName = groupName;
        this.m_tvGroupName.setText(this.groupName);
    }

    /**
     * REORDER_TO_FRONT brings an existing MainActivity instance to the front instead of creating a
     * second one on top.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void finishToMain() {
        this.openMainActivity();
        finish();
    }

    /**
     * Set on the first back press so that repeated presses do not start MainActivity and call
     * finish more than once.
     */
    private boolean exiting = false;

    @Override
    public void onBackPressed() {

        if (this.exiting) return;

        this.exiting = true;

        finishToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set layout.
        setContentView(R.layout.activity_rvideolist);

        initialize();
    }

    @Override
    protected void onDestroy() {

        // The ad view is released before super.onDestroy, while the activity is still valid.
        if (this.mBottomBannerAdView != null) {
            this.mBottomBannerAdView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not read, so the list keeps the mode and playlist it was created with.
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {

        if (this.mBottomBannerAdView != null) {
            this.mBottomBannerAdView.pause();
        }

        // Both receivers are unregistered here and registered again in onResume, so broadcasts
        // sent while paused are never delivered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.thumbnailReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.downloadStateReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the cover and row statuses on every resume to catch up on changes made while
        // the receivers were off.
        loadCover(coverImage);

        LocalBroadcastManager.getInstance(this).registerReceiver(this.thumbnailReceiver, new IntentFilter("BROADCAST_UPDATE_PLAYINGVIDEOTHUMBNAIL"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.downloadStateReceiver, new IntentFilter("BROADCAST_CHANGED_DOWNLOADSTATE"));

        refreshList();

        if (mBottomBannerAdView != null) {
            mBottomBannerAdView.resume();
        }
    }

}
