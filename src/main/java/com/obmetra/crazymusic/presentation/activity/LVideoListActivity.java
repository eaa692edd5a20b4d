/*
 * Shows the videos of one playlist, passed in as a PlaylistInfo extra, in a pull-to-refresh list
 * under a collapsing header that holds three thumbnails, the group name and a song count. onCreate
 * sets the layout and runs initialize, which fills the header and the custom action bar, attaches
 * an adapter and requests the first page. videoResponseListener appends each page of up to 20
 * items to the shared videos list, and the adapter, the item menu and the download and playlist
 * actions all index that list by position. nextPageToken, loadedPageCount and totalResults carry
 * the paging state between the refresh and load-more listeners. When the Japanese locale and list
 * ads are both enabled, adsAdapter is attached in place of videoAdapter, and list refreshes and
 * download positions go through it. Receivers registered in onResume and removed in onPause redraw
 * the cover image and the download states.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.adapter.LVideoListAdapter;
import com.obmetra.crazymusic.presentation.listener.ItemEventListener;
import com.obmetra.crazymusic.presentation.model2.PlaylistInfo;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.settings.AppEnums;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.imobile.sdkads.android.i;

/**
 * videoManager, httpHelper, appUtils, context and coverImage are used here but not declared, so
 * they are inherited from BaseActivity or its ancestors.
 */
public class LVideoListActivity extends BaseActivity {

    private LVideoListAdapter videoAdapter;
    private RelativeLayout actionBarLeftLayout;
    private CustomTextView actionBarTitleText;
    private ImageView actionBarLeftImage;
    /**
     * Holds the latest page request so that onDestroy can cancel it. Each loadVideos call replaces
     * it.
     */
    private Request<String> videoRequest;


    /**
     * The fields below are assigned by LVideoListActivity_ViewBinding when initialize calls
     * ButterKnife.bind, and they are null after unbind.
     */
    @BindView(R.id.activity_lvideolist_container)
    CoordinatorLayout mTopContainer;
    @BindView(R.id.activity_lvideolist_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.activity_lvideolist_layout_appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.behavior_listview)
    ListView mListView;
    @BindView(R.id.behavior_listview_refreshlayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.header_videolist_top)
    LinearLayout m_llyHeaderVideoList;
    @BindView(R.id.header_videolist_imageview_thumb1)
    ImageView m_ivHeaderThumb1;
    @BindView(R.id.header_videolist_imageview_thumb2)
    ImageView m_ivHeaderThumb2;
    @BindView(R.id.header_videolist_imageview_thumb3)
    ImageView m_ivHeaderThumb3;
    @BindView(R.id.header_videolist_textview_name)
    CustomTextView m_tvGroupName;
    @BindView(R.id.header_videolist_textview_count)
    CustomTextView m_tvVideoCnt;
    @BindView(R.id.header_videolist_textview_shuffleplay)
    CustomTextView m_tvShufflePlay;
    @BindView(R.id.app_bottom_banner_adview)
    PublisherAdView mBottomBannerAdView;
    @BindView(R.id.loading_progressbar_layout)
    RelativeLayout mLoadingLayout;

    /**
     * Set from the intent extra in bindHeader. It stays null when the extra is missing, and
     * loadVideos is then called with a null key.
     */
    private String playlistKey;
    private String groupName;
    /**
     * Single backing list, handed to videoAdapter and later to setItems. It is changed in place
     * with addAll and clear and is never reassigned, so item positions from adapter callbacks
     * index it directly.
     */
    private ArrayList<Song> videos = new ArrayList<>();
    /**
     * Read from mAppBarLayout on every offset change and once 300 ms after setListeners runs. It
     * is zero while the app bar has no scroll range.
     */
    private int totalScrollRange = 0;
    /**
     * Guards openItemMenu so that a second more-click is ignored while an action sheet is open.
     * The dismiss listener clears it.
     */
    private boolean isMenuShowing = false;
    /**
     * Index into videos of the row whose menu was opened, or -1 when no row is selected.
     * menu_close resets it to -1.
     */
    private int selectedPosition = -1;
    /**
     * Token taken from the last response. It is null before the first page, after a refresh, and
     * when a response carries none; in that last case load-more stops requesting.
     */
    private String nextPageToken;
    /**
     * Pages received since the last refresh. Multiplied by the page size of 20, it estimates how
     * many results have been loaded. For example, after 3 pages with totalResults 50, 3*20 = 60 is
     * not below 50, so no further page is requested.
     */
    private int loadedPageCount = 0;
    private int totalResults = 0;
    /**
     * Assigned in setupAdapter only when the Japanese locale and list ads are both enabled, and
     * null otherwise. A non-null value selects the ad branch in downloadSelected and
     * cancelDownload.
     */
    private i<ListAdapter> adsAdapter;

    /**
     * Records the tapped row and shows the action sheet at yOffset, using the shared click and
     * dismiss listeners. position must be a valid index into videos. Calls made while a sheet is
     * already showing do nothing.
     */
    private void openItemMenu(int yOffset, int position) {
        if (!isMenuShowing) {
            selectedPosition = position;
            isMenuShowing = true;
            String videoId = videos.get(selectedPosition).video_id;
            String videoName = videos.get(selectedPosition).title;
            videoManager.showListActionSheet(mListView, videoId, videoName, yOffset, menuItemClickListener, menuDismissListener, AppEnums.MainTab.GENERAL);
        }
    }

    /**
     * Only clears the guard. selectedPosition keeps its value; only menu_close resets it.
     */
    private void onMenuDismissed(DialogInterface dialog) {
        isMenuShowing = false;
    }

    /**
     * Fades the title in as the app bar collapses, with alpha = |offsetY| / totalScrollRange. For
     * example, offset -150 on a 200 px range gives 0.75. When fully expanded (offset 0), the title
     * uses the main text color and the back icon is white. Otherwise the title is black, and the
     * icon turns black from three quarters collapsed onward.
     */
    private void updateToolbarOnScroll(AppBarLayout appBarLayout, int offsetY) {
        totalScrollRange = mAppBarLayout.getTotalScrollRange();
        // This check avoids dividing by a zero range. With no range the bar cannot collapse, so
        // the title is shown fully opaque with a white icon.
        if (totalScrollRange != 0) {
            float opacity = Math.abs(offsetY) * 1.0F / totalScrollRange;
            actionBarTitleText.setAlpha(opacity);

            if (offsetY == 0) {
                actionBarTitleText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.color_app_maintext));
                actionBarLeftImage.setColorFilter(Color.WHITE);
            } else {
                actionBarTitleText.setTextColor(Color.BLACK);
                // Integer arithmetic: a range of 200 switches the icon at 150 px, and a range of
                // 201 also gives (603)/4 = 150.
                if (Math.abs(offsetY) >= (3 * totalScrollRange) / 4)
                    actionBarLeftImage.setColorFilter(Color.BLACK);
                else
                    actionBarLeftImage.setColorFilter(Color.WHITE);
            }
        } else {
            actionBarTitleText.setAlpha(1);
            actionBarLeftImage.setColorFilter(Color.WHITE);
        }
    }

    private final DialogInterface.OnDismissListener menuDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            onMenuDismissed(dialog);
        }
    };

    /**
     * One handler serves the back area, the shuffle text and the cover image. The cover only
     * receives clicks when setupActionBar attached this listener, which happens when
     * showActionbarImage is set.
     */
    private void onViewClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.actionbar_layout_left:
                exitToMain();
                break;
            case R.id.header_videolist_textview_shuffleplay:
                // Sets the shared repeat mode to SHUFFLE first, then starts playback of the whole
                // list from index 0.
                AppConfig2.repeatMode = AppEnums.RepeatMode.SHUFFLE.ordinal();
                videoManager.playVideoAt(videos, 0);
                break;
            case R.id.actionbar_image_right:
                videoManager.resumeCurrentVideo();
                break;
        }
    }

    /**
     * Dispatches action-sheet items against the row in selectedPosition. Every case returns false,
     * so the click is reported as not consumed.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_download_can:
                downloadSelected();
                break;
            case R.id.menu_download_cancel:
                cancelDownload();
                break;
            case R.id.menu_addto_faovite:
                addToFavorite();
                break;
            case R.id.menu_addto_playlist:
                addToPlaylist();
                break;
            case R.id.menu_close:
                selectedPosition = -1;
                break;
        }
        return false;
    }

    private final MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return onMenuItemSelected(item);
        }
    };

    /**
     * The order of these calls matters. Binding must come first because every later step uses
     * bound views. bindHeader sets groupName before setupActionBar shows it as the title.
     * setupActionBar assigns coverImage before setupHeaderThumbs uses it. setupAdapter creates
     * videoAdapter before the response listener and refreshListAdapter need it.
     */
    private void initialize() {
        ButterKnife.bind(this);

        bindHeader();
        setupActionBar();
        setupHeaderThumbs();
        setupAdapter();
        loadVideos();
        loadHeaderThumbnails();
        refreshListAdapter();
        setListeners();
        setupBottomAd();
    }

    /**
     * Reads the PlaylistInfo extra. Without it, groupName and playlistKey stay null and the count
     * text keeps its layout value. The Japanese locale uses the Japanese name and joins the count
     * and the singular unit with no space. Other locales insert a space and use the plural string
     * only for counts above 1, so 0 and 1 take the singular string.
     */
    private void bindHeader() {
        PlaylistInfo playlistInfo = (PlaylistInfo) getIntent().getSerializableExtra("INTENT_KEY_DATA_OBJECT");
        if (playlistInfo != null) {
            groupName = videoManager.isJapaneseLocale() ? playlistInfo.japan_name : playlistInfo.english_name;
            playlistKey = playlistInfo.playlist_id;

            if (videoManager.isJapaneseLocale()) {
                this.m_tvVideoCnt.setText(String.format(Locale.getDefault(), "%d%s", playlistInfo.count, context.getString(R.string.song)));
            } else {
                if (playlistInfo.count > 1)
                    this.m_tvVideoCnt.setText(String.format(Locale.getDefault(), "%d %s", playlistInfo.count, context.getString(R.string.songs)));
                else
                    this.m_tvVideoCnt.setText(String.format(Locale.getDefault(), "%d %s", playlistInfo.count, context.getString(R.string.song)));
            }
        }
        // This runs even when the extra is absent, in which case the name is set to null.
        m_tvGroupName.setText(groupName);
    }

    /**
     * Replaces the toolbar's title with the inflated layout_actionbar view. It assigns
     * actionBarLeftLayout, actionBarLeftImage, actionBarTitleText and coverImage, which later
     * methods use. If no inflater is returned, none of them are assigned.
     */
    private void setupActionBar() {
        // Zero content insets let the custom view start at the toolbar's left edge.
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View cusActionBar = inflater.inflate(R.layout.layout_actionbar, null);
            cusActionBar.setBackgroundColor(Color.TRANSPARENT);

            actionBarLeftLayout = (RelativeLayout) cusActionBar.findViewById(R.id.actionbar_layout_left);
            actionBarLeftImage = (ImageView) cusActionBar.findViewById(R.id.actionbar_image_left);
            coverImage = (ImageView) cusActionBar.findViewById(R.id.actionbar_image_right);
            actionBarTitleText = (CustomTextView) cusActionBar.findViewById(R.id.actionbar_txt_left);
            View spaceView = cusActionBar.findViewById(R.id.actionbar_space_left2);

            spaceView.setVisibility(View.VISIBLE);
            actionBarLeftLayout.setVisibility(View.VISIBLE);
            actionBarTitleText.setVisibility(View.VISIBLE);

            actionBarLeftImage.setImageResource(R.drawable.ic_back);
            actionBarTitleText.setText(groupName);

            TypedValue typedValue = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                // Icon sizes come from the theme's action bar height minus 10 dp above and below.
                // For example, if dpToPx(10) returns 10 and the bar is 56 px, then size is 36, the
                // back icon is 26 px square and the cover is 36 px square.
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                if (actionBarHeight > 0) {
                    int dp10 = appUtils.dpToPx(10);
                    int size = actionBarHeight - (2 * dp10);
                    actionBarLeftImage.getLayoutParams().width = size - dp10;
                    actionBarLeftImage.getLayoutParams().height = size - dp10;

                    // The cover image is visible and clickable only when this flag is set;
                    // otherwise it is removed from layout with GONE.
                    if (AppConfig2.showActionbarImage) {
                        coverImage.setVisibility(View.VISIBLE);
                        coverImage.setBackgroundResource(R.drawable.ic_default_cover_medium);
                        coverImage.getLayoutParams().width = size;
                        coverImage.getLayoutParams().height = size;
                        coverImage.setOnClickListener(viewClickListener);
                    } else
                        coverImage.setVisibility(View.GONE);
                }
            }

            // Full width with centered gravity, so the custom view spans the bar rather than
            // sitting at the title position.
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowCustomEnabled(true);
                ab.setDisplayShowTitleEnabled(false);
                ab.setCustomView(cusActionBar, params);
            }
        }
    }

    private void setupHeaderThumbs() {
        m_ivHeaderThumb1.setBackgroundResource(R.drawable.ic_default_cover_medium);
        m_ivHeaderThumb2.setBackgroundResource(R.drawable.ic_default_cover_medium);
        m_ivHeaderThumb3.setBackgroundResource(R.drawable.ic_default_cover_medium);

        // Posted to the view's queue, so the margin is applied after initialize returns rather
        // than during it.
        mLoadingLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustLoadingTopMargin();
            }
        });
        // The cover stays unclickable until the first response or error arrives; both listeners
        // make it clickable again.
        coverImage.setClickable(false);
    }

    /**
     * videoAdapter is always created. The ad wrapper is attached instead only under the same
     * locale and ad condition that is tested again in the response listener, refreshListAdapter
     * and the lifecycle methods.
     */
    private void setupAdapter() {
        videoAdapter = new LVideoListAdapter(this, R.layout.cell_videolist, videos);
        videoAdapter.setMoreVisible(true);
        videoAdapter.setItemListener(itemClickListener);
        if (videoManager.isJapaneseLocale() && videoManager.isListAdEnabled()) {
            adsAdapter = jp.co.imobile.sdkads.android.ImobileSdkAd.a(this, getString(R.string.ad_listview_banner_sid), true, videoAdapter, R.layout.cell_videolist_advertisement);
            mListView.setAdapter(adsAdapter);
        } else
            mListView.setAdapter(videoAdapter);
        // The loading overlay stays visible until the first response or error hides it.
        mLoadingLayout.setVisibility(View.VISIBLE);
        // With auto load-more off, the next page is fetched only through the user's pull-up
        // gesture, not when the list reaches its end.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setOnRefreshListener(refreshListener);
        mRefreshLayout.setOnLoadMoreListener(loadMoreListener);
    }

    /**
     * Gives beginDownload a ListView position. Without ads, that is selectedPosition plus the
     * header count, so row 4 with one header becomes 5. With adsAdapter, the index is instead
     * looked up by video id through findVideoIndex, and the header count is then added.
     */
    private void downloadSelected() {
        Song video = videos.get(selectedPosition);
        if (adsAdapter != null) {
            final int adapterOffset = mListView.getHeaderViewsCount();
            int convertAdapterPosition = videoManager.findVideoIndex(video.video_id, videos, adsAdapter);
            videoManager.beginDownload(video, null, mListView, convertAdapterPosition + adapterOffset);
        } else {
            videoManager.beginDownload(video, null, mListView, selectedPosition + mListView.getHeaderViewsCount());
        }
    }

    /**
     * Computes the position the same way as downloadSelected, then refreshes the list so the row's
     * download state is redrawn.
     */
    private void cancelDownload() {
        Song video = videos.get(selectedPosition);
        if (adsAdapter != null) {
            int convertAdapterPosition = videoManager.findVideoIndex(video.video_id, videos, adsAdapter);
            videoManager.cancelDownload(video, null, mListView, convertAdapterPosition + mListView.getHeaderViewsCount());
        } else {
            videoManager.cancelDownload(video, null, mListView, selectedPosition + mListView.getHeaderViewsCount());
        }
        refreshListAdapter();
    }

    /**
     * Does nothing unless selectedPosition lies within videos. Otherwise it passes the song and
     * this class's simple name to PlayListActivity and waits for a result.
     */
    private void addToPlaylist() {
        if (selectedPosition > -1 && selectedPosition < videos.size()) {

            Song video = videos.get(selectedPosition);
            Bundle bundle = new Bundle();
            bundle.putParcelable("INTENT_KEY_DATA_OBJECT", video);
            bundle.putString("INTENT_KEY_FROM_ANYCLASS", LVideoListActivity.class.getSimpleName());
            Intent intent = new Intent(LVideoListActivity.this, PlayListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 102);
        }
    }

    /**
     * Ignored when selectedPosition is out of range, for example -1 after menu_close.
     */
    private void addToFavorite() {
        if (selectedPosition > -1 && selectedPosition < videos.size()) {
            Song video = videos.get(selectedPosition);
            videoManager.addToFavorite(video, true);
        }
    }

    /**
     * Requests up to 20 items starting from nextPageToken. loadMoreListener assumes the same page
     * size of 20 in its count check.
     */
    private void loadVideos() {
        videoRequest = httpHelper.requestPlaylistItems(playlistKey, 20, nextPageToken, videoResponseListener, videoErrorListener);
    }

    private final Response.Listener<String> videoResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // Any exception skips the remaining steps; the catch then ends the load as a
                // network error does.
                JSONObject json = JSON.parseObject(response);

                // fastjson's getString gives null when the response has no nextPageToken, and
                // loadMoreListener treats that null as the last page.
                JSONObject pageInfo = json.getJSONObject("pageInfo");
                nextPageToken = json.getString("nextPageToken");
                totalResults = pageInfo.getIntValue("totalResults");

                // The page is counted before its items are added, so the first page can be
                // recognized below. On the first page that brings any videos, load-more is
                // re-enabled and the header thumbnails are filled.
                loadedPageCount += 1;
                videos.addAll(videoManager.parseSongs(json));
                if (loadedPageCount == 1 && videos.size() > 0) {
                    mRefreshLayout.setNoMoreData(false);
                    loadHeaderThumbnails();
                }

                // Passes the same list instance that the adapter already holds.
                videoAdapter.setItems(videos);
                // Notifies whichever adapter is attached to the list, using the same condition as
                // setupAdapter.
                if (videoManager.isJapaneseLocale() && videoManager.isListAdEnabled()) {
                    adsAdapter.notifyDataSetChanged();
                } else
                    videoAdapter.notifyDataSetChanged();

                mLoadingLayout.setVisibility(View.GONE);
                // Both animations are ended because this listener serves both the refresh path and
                // the load-more path; 100 is the delay in milliseconds.
                mRefreshLayout.finishRefresh(100);
                mRefreshLayout.finishLoadMore(100);

                coverImage.setClickable(true);
            } catch (Exception e) {
                e.printStackTrace();
                videoErrorListener.onErrorResponse(null);
            }
        }
    };

    /**
     * The response listener's catch also calls this with null, so error must not be dereferenced.
     * It only ends the loading UI. The paging fields keep whatever values were set before the
     * failure.
     */
    private final Response.ErrorListener videoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                mLoadingLayout.setVisibility(View.GONE);

                mRefreshLayout.finishRefresh(100);
                mRefreshLayout.finishLoadMore(100);
                coverImage.setClickable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Resets all paging state before reloading from the first page. Clearing in place keeps the
     * adapter's list reference valid; the list is told of the emptied rows at once.
     */
    private final OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            loadedPageCount = 0;
            totalResults = 0;
            nextPageToken = null;
            videos.clear();
            videoAdapter.notifyDataSetChanged();

            loadVideos();
        }
    };

    /**
     * Requests another page only while fewer than loadedPageCount*20 results are counted and a
     * token exists. For example, with totalResults 45, after 2 pages 40 < 45, so a third page is
     * requested. After 3 pages 60 >= 45, so loading finishes and is marked as having no more data.
     */
    private final com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener = new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {
            if ((loadedPageCount * 20) < totalResults && nextPageToken != null)
                loadVideos();
            else {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
                mRefreshLayout.setNoMoreData(true);
            }
        }
    };

    private final ItemEventListener itemClickListener = new ItemEventListener() {
        @Override
        public void onItemSelected(View view, int position) {
            // position indexes videos directly; playback receives the whole list so that it can
            // continue past this item.
            videoManager.playVideoAt(videos, position);
        }

        @Override
        public void onMoreClick(View view, int position) {
            // The row's on-screen position, from positionOf, is the y offset at which the action
            // sheet is anchored.
            openItemMenu(appUtils.positionOf(view), position);
        }

        @Override
        public void onRemoveClick(View view, int position) {

        }
    };

    /**
     * The back area and the shuffle text share viewClickListener. The scroll range is read again
     * after 300 ms through a Handler on the current thread.
     */
    private void setListeners() {
        actionBarLeftLayout.setOnClickListener(viewClickListener);
        m_tvShufflePlay.setOnClickListener(viewClickListener);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateScrollRange();
            }
        }, 300);

        mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> updateToolbarOnScroll(appBarLayout, verticalOffset));
    }

    /**
     * The banner view is hidden here; setupBottomBanner does any further banner setup.
     */
    private void setupBottomAd() {
        mBottomBannerAdView.setVisibility(View.GONE);

        videoManager.setupBottomBanner();
    }

    private final View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    /**
     * Registered in onResume for BROADCAST_UPDATE_PLAYINGVIDEOTHUMBNAIL and unregistered in
     * onPause, so the cover is only reloaded between those two calls.
     */
    private final BroadcastReceiver playingThumbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCover(coverImage);
        }
    };

    /**
     * Below Lollipop the whole header is hidden and nothing is loaded. The first slot takes the
     * big thumbnail and the others take medium ones. With fewer than three videos, the failing get
     * is caught and the remaining URLs stay null.
     */
    private void loadHeaderThumbnails() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            m_llyHeaderVideoList.setVisibility(View.GONE);
            return;
        }
        final ImageView[] thumbViews = new ImageView[3];
        String[] urls = new String[3];
        try {
            urls[0] = videos.get(0).big_thumb;
            urls[1] = videos.get(1).medium_thumb;
            urls[2] = videos.get(2).medium_thumb;
        } catch (Exception ignored) {
        }
        thumbViews[0] = m_ivHeaderThumb1;
        thumbViews[1] = m_ivHeaderThumb2;
        thumbViews[2] = m_ivHeaderThumb3;

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().fitCenter()
                .placeholder(R.drawable.ic_default_cover_medium)
                .error(R.drawable.ic_default_cover_medium)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        // Each target captures its own idx, so the asynchronous callbacks write to the matching
        // header view.
        for (int i = 0, len = urls.length; i < len; i++) {
            final int idx = i;
            Glide.with(context)
                    .setDefaultRequestOptions(options)
                    .asBitmap()
                    .load(urls[idx])
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                // Bitmaps are cropped square with 0.45 before display. A null result leaves
                                // the view unchanged.
                                Bitmap cropped = appUtils.cropSquare(resource, 0.45F);
                                if (cropped != null)
                                    thumbViews[idx].setImageBitmap(cropped);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            try {
                                thumbViews[idx].setImageBitmap(null);
                                thumbViews[idx].setBackgroundResource(R.drawable.ic_default_cover_medium);
                            } catch (Exception ignored) {
                            }
                        }
                    });
        }
    }

    /**
     * Registered for BROADCAST_CHANGED_DOWNLOADSTATE while the activity is resumed; it redraws the
     * download status of the rows.
     */
    private BroadcastReceiver downloadStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshListAdapter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, because binding looks up the views in it.
        setContentView(R.layout.activity_lvideolist);
        initialize();
    }

    /**
     * Uses the same locale and ad condition as setupAdapter to choose the ad-aware or the plain
     * status refresh. It is called at startup, after a cancel, on resume and on each download
     * broadcast.
     */
    private void refreshListAdapter() {
        if (videoManager.isJapaneseLocale() && videoManager.isListAdEnabled())
            videoManager.refreshListStatusWithAd(videos, mListView, adsAdapter);
        else
            videoManager.refreshListStatus(videos, mListView, videoAdapter);
    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity to the front instead of starting a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void exitToMain() {
        navigateToMain();
        finish();
    }

    /**
     * Once set, later back presses are ignored. It is never reset, because exitToMain finishes the
     * activity.
     */
    private boolean isExiting = false;

    private void updateScrollRange() {
        totalScrollRange = mAppBarLayout.getTotalScrollRange();
    }

    /**
     * Sets the loading overlay's top margin to the theme's action bar height, so the overlay
     * starts below the toolbar. The cast requires the overlay's parent to be a CoordinatorLayout.
     */
    private void adjustLoadingTopMargin() {
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mLoadingLayout.getLayoutParams();
            layoutParams.topMargin = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            mLoadingLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * super is not called. Back always returns to MainActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (isExiting)
            return;

        isExiting = true;
        exitToMain();
    }

    /**
     * Only calls super. The extra of the new intent is not read, so the list keeps its current
     * playlist.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The pending page request is cancelled after super, so Volley does not deliver it to the
     * listeners.
     */
    @Override
    protected void onDestroy() {
        if (mBottomBannerAdView != null)
            mBottomBannerAdView.destroy();

        if (videoManager.isJapaneseLocale() && videoManager.isListAdEnabled())
            jp.co.imobile.sdkads.android.ImobileSdkAd.activityDestroy();

        super.onDestroy();

        if (videoRequest != null)
            videoRequest.cancel();
    }

    /**
     * Mirrors onResume: the list ad is stopped and both receivers are unregistered before super.
     */
    @Override
    protected void onPause() {
        if (videoManager.isJapaneseLocale() && videoManager.isListAdEnabled())
            jp.co.imobile.sdkads.android.ImobileSdkAd.stop(getString(R.string.ad_listview_banner_sid));

        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(playingThumbReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStateReceiver);
        super.onPause();
    }

    /**
     * Reloads the cover and the row states right away, because broadcasts sent while the activity
     * was paused were not received.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCover(coverImage);
        refreshListAdapter();

        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(playingThumbReceiver, new IntentFilter("BROADCAST_UPDATE_PLAYINGVIDEOTHUMBNAIL"));
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(downloadStateReceiver, new IntentFilter("BROADCAST_CHANGED_DOWNLOADSTATE"));

        if (videoManager.isJapaneseLocale() && videoManager.isListAdEnabled())
            jp.co.imobile.sdkads.android.ImobileSdkAd.start(getString(R.string.ad_listview_banner_sid));
    }
}
