/*
 * Shows a ranking of up to 100 songs from one playlist, fetched page by page with search requests
 * whose JSON responses are added to the shared videos list. That list backs an adapter that goes
 * into the ListView either directly or wrapped in the ad SDK adapter. The choice depends on the
 * locale and a next-enabled flag, and every later notify or status refresh makes the same choice.
 * A header shows the first three songs and plays them when tapped. The loading flag marks an
 * active refresh or load-more and also stops a second item menu from opening while one is shown.
 * selectedIndex links the open menu to the download, playlist and favorite actions.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.PlayListActivity;
import com.obmetra.crazymusic.presentation.adapter.LVideoListAdapter;
import com.obmetra.crazymusic.presentation.listener.ItemEventListener;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.settings.AppEnums;

import java.util.ArrayList;

import jp.co.imobile.sdkads.android.i;

import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

public class WesternRankingFragment extends BaseFragment {
  @BindView(R.id.swipemenu_listview) ListView mListView;
  @BindView(R.id.swipemenu_recyclerview_refreshlayout) SmartRefreshLayout mRefreshLayout;

  /**
   * Set only in the ad branch of setupAdapter; the download actions check it for null to decide
   * how to find the row position.
   */
  private i<ListAdapter> adSdkAdapter;
  private LVideoListAdapter videoAdapter = null;
  private ArrayList<Song> videos 	= new ArrayList<Song>();
  private boolean loading				= false;
  /**
   * Index into videos of the song whose menu was opened last; it is -1 before any menu opens and
   * after the close item.
   */
  private int selectedIndex = -1;
  /**
   * Number of pages parsed since the last refresh; the first page re-enables load-more and fills
   * the header thumbnails.
   */
  private int pageCount = 0;
  private int totalCount = 0;
  private boolean failed = false;
  /**
   * Token for the next page, taken from the last response. It is null before the first response
   * and after a refresh, and a null value makes load-more stop.
   */
  private String nextPageToken;
  /**
   * The latest page request, kept so loadNextPage can cancel it before it sends another.
   */
  private Request<String> pageRequest;
  private View headerView;
	
	public WesternRankingFragment() {
	}

  /**
   * Order matters: setupAdapter creates headerView, and both the header clicks and the progress
   * bar in loadNextPage need it.
   */
  private void initViews() {
    setupAdapter();
    bindHeaderClicks();
    loadNextPage();
  }

  private void playRankingAt(int position) {
    videoManager.playVideoAt(videos, position);
  }

  /**
   * index points into videos; position is only passed on to the action sheet.
   */
  private void openItemMenu(int position, int index) {
		// While a page is loading or a menu is open, a second tap does nothing; dismissListener
		// clears the flag again.
		if (!loading) {
			loading = true;
      selectedIndex = index;
			String videoId	= videos.get(index).video_id;
			String title = videos.get(index).title;
      // The menu actions handled by menuListener use selectedIndex, not the position passed here.
      videoManager.showListActionSheet(mListView, videoId, title, position, menuListener, dismissListener, AppEnums.MainTab.GENERAL);
		}
	}

  private DialogInterface.OnDismissListener dismissListener = dialog -> {
    WesternRankingFragment.this.onDialogDismissed(dialog);
  };

  private void onDialogDismissed(DialogInterface dialog) {
    loading = false;
  }

  private View.OnClickListener headerClickListener = view -> {
    WesternRankingFragment.this.onHeaderClicked(view);
  };

  /**
   * Maps the three header slots to the first three songs; for example, the second slot plays
   * videos index 1. Any other id is ignored.
   */
  private void onHeaderClicked(View view) {
    int index;

    switch(view.getId())
    {
      case R.id.header_rankinglist_layout_rank1:
        index = 0;
        break;
      case R.id.header_rankinglist_layout_rank2:
        index = 1;
        break;
      case R.id.header_rankinglist_layout_rank3:
        index = 2;
        break;
      default:
        return;
    }

    playRankingAt(index);
  }

  private void parseResponse(String response) {
    try {
      JSONObject json = JSONObject.parseObject(response);
      JSONObject subJson = json.getJSONObject("pageInfo");
      nextPageToken = json.getString("nextPageToken");
      totalCount = subJson.getIntValue("totalResults");
      pageCount++;

      videos.addAll(videoManager.parseSongs(json));
      // Only the first page after a load or refresh fills the header thumbnails and clears a
      // no-more-data state left from an earlier list.
      if (pageCount == 1 && videos.size() > 0) {
        mRefreshLayout.setNoMoreData(false);
        videoManager.loadHeaderThumbnails(headerView, videos);
      }

      videoAdapter.setItems(videos);
    } catch (Exception e) {
      // malformed responses are ignored
    }

    // Notifies whichever adapter setupAdapter put on the list, using the same locale and flag
    // test.
    if (videoManager.isJapaneseLocale() && videoManager.isNextEnabled()) {
      adSdkAdapter.notifyDataSetChanged();
    }
    else {
      videoAdapter.notifyDataSetChanged();
    }

    // Runs for both good and malformed responses, so the menu guard and the refresh indicators are
    // released either way.
    loading = false;
    mRefreshLayout.finishRefresh(100);
    mRefreshLayout.finishLoadMore(100);
  }

  private MenuItem.OnMenuItemClickListener menuListener = item -> {
    WesternRankingFragment.this.onMenuItemSelected(item);
    // The result of onMenuItemSelected is not used; the listener always returns false.
    return false;
  };

  private boolean onMenuItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_addto_playlist:
        addToPlaylist();
        break;

      case R.id.menu_addto_faovite:
        addToFavorites();
        break;

      case R.id.menu_download_can:
        downloadItem();
        break;

      case R.id.menu_download_cancel:
        cancelDownload();
        break;

      case R.id.menu_close:
        // Close only forgets the selection; every other action leaves selectedIndex set.
        selectedIndex = -1;
        break;

      default:
        break;
    }

    return false;
  }

  private ItemEventListener itemListener = new ItemEventListener() {

    @Override
    public void onMoreClick(View targetView, int position) {
      // The adapter's position becomes the index into videos; the position that appUtils finds for
      // the view is only passed on to the action sheet.
      openItemMenu(appUtils.positionOf(targetView), position);
    }

    @Override
    public void onItemSelected(View targetView, int position) {
      playRankingAt(position);
    }

    @Override
    public void onRemoveClick(View targetView, int position) {

    }
  };

  private void setupAdapter() {
    videoAdapter = new LVideoListAdapter(activity, R.layout.cell_videolist, videos);
    videoAdapter.setRankingMode(true);
    videoAdapter.setMoreVisible(true);
    videoAdapter.setItemListener(itemListener);

    // If no header view comes back, the later null checks on headerView skip the header clicks and
    // the progress bar.
    headerView = videoManager.addRankingHeader(mListView, getString(R.string.western100));

    if (videoManager.isJapaneseLocale() && videoManager.isNextEnabled()) {
      adSdkAdapter = jp.co.imobile.sdkads.android.ImobileSdkAd.a(activity, getString(R.string.ad_listview_banner_sid), true, videoAdapter, R.layout.cell_rankinglist_advertisement);
      mListView.setAdapter(adSdkAdapter);
    }
    else {
      mListView.setAdapter(videoAdapter);
    }

    // Load-more runs only when the user pulls up, not when the list scrolls to its end.
    mRefreshLayout.setEnableAutoLoadMore(false);
    mRefreshLayout.setOnRefreshListener(refreshListener);
    mRefreshLayout.setOnLoadMoreListener(loadMoreListener);
  }

  private OnRefreshListener refreshListener = new OnRefreshListener() {
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
      // Clears all paging state, so the next request starts with no token and a 20-item page, and
      // its response counts as page 1 again.
      pageCount = 0;
      totalCount = 0;
      nextPageToken = null;
      videos.clear();
      videoAdapter.notifyDataSetChanged();
      loading = true;
      loadNextPage();
    }
  };

  private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
      // Stops at 100 songs, or when the last response gave no next token. For example, after five
      // full pages of 20 the size is 100 and no request is sent.
      if (videos.size() >= 100 || nextPageToken == null) {
        mRefreshLayout.finishLoadMoreWithNoMoreData();
        mRefreshLayout.setNoMoreData(true);
      }
      else {
        // Setting loading here means a failed request shows the network toast.
        loading = true;
        loadNextPage();
      }
    }
  };

  private Response.Listener<String> responseListener = response -> {
    WesternRankingFragment.this.handleResponse(response);
  };

  private void handleResponse(String response) {
    // Progress is hidden after parsing, whether or not the page was valid.
    parseResponse(response);
    hideProgress();
  }

  private Response.ErrorListener errorListener = new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
      // The refresh indicators and the progress bar are stopped on every error. The message and
      // the reset of loading happen only for a refresh or load-more, which set loading.
      mRefreshLayout.finishRefresh(100);
      mRefreshLayout.finishLoadMore(100);
      hideProgress();

      if (loading) {
        loading = false;
        appUtils.showShortToast(getString(R.string.connect_network_failure));
      }
    }
  };

  private void bindHeaderClicks() {
    if (headerView != null) {
      RatioRelativeLayout rank1Layout = (RatioRelativeLayout)headerView.findViewById(R.id.header_rankinglist_layout_rank1);
      RatioRelativeLayout rank2Layout = (RatioRelativeLayout)headerView.findViewById(R.id.header_rankinglist_layout_rank2);
      RatioRelativeLayout rank3Layout = (RatioRelativeLayout)headerView.findViewById(R.id.header_rankinglist_layout_rank3);

      rank1Layout.setOnClickListener(headerClickListener);
      rank2Layout.setOnClickListener(headerClickListener);
      rank3Layout.setOnClickListener(headerClickListener);
    }
  }

  private void showProgress() {
    if (headerView != null) {
      ProgressBar progressBar = (ProgressBar)headerView.findViewById(R.id.header_rankinglist_progressbar);
      progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  private void hideProgress() {
    if (headerView != null) {
      ProgressBar progressBar = (ProgressBar) headerView.findViewById(R.id.header_rankinglist_progressbar);
      progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
      progressBar.setVisibility(View.GONE);
    }
  }

  private void downloadItem() {
    // Needs selectedIndex to be a valid index into videos, as set by openItemMenu.
    Song video = videos.get(selectedIndex);
    if (adSdkAdapter != null) {
      // With the ad adapter, the row comes from findVideoIndex by video id rather than from
      // selectedIndex. Both branches add the header count; for example, selectedIndex 3 with one
      // header gives row 4.
      int position = videoManager.findVideoIndex(video.video_id, videos, adSdkAdapter);
      videoManager.beginDownload(video, null, mListView, position + mListView.getHeaderViewsCount());
    }
    else {
      videoManager.beginDownload(video, null, mListView, selectedIndex + mListView.getHeaderViewsCount());
    }
  }

  private void cancelDownload() {
    Song video = videos.get(selectedIndex);
    if (adSdkAdapter != null) {
      int position =  videoManager.findVideoIndex(video.video_id, videos, adSdkAdapter);
      videoManager.cancelDownload(video, null, mListView, position + mListView.getHeaderViewsCount());
    }
    else {
      videoManager.cancelDownload(video, null, mListView, selectedIndex + mListView.getHeaderViewsCount());
    }

    // Only a cancel refreshes the row status right away; downloadItem does not.
    refreshAdapter();
  }

  private void addToPlaylist() {
    // The bounds check stops both -1 and an index past the end of a list that a refresh has
    // emptied.
    if (selectedIndex > -1 && selectedIndex < videos.size())	{
      Song item = videos.get(selectedIndex);
      Bundle extras = new Bundle();
      extras.putParcelable("INTENT_KEY_DATA_OBJECT", item);
      extras.putString("INTENT_KEY_FROM_ANYCLASS", MainActivity.class.getSimpleName());

      Intent playlistIntent = new Intent(activity, PlayListActivity.class);
      playlistIntent.putExtras(extras);
      // Request code 102; onActivityResult only passes results on to the superclass.
      startActivityForResult(playlistIntent, 102);
    }
  }

  private void addToFavorites() {
    if (selectedIndex > -1 && selectedIndex < videos.size())	{
      Song item = videos.get(selectedIndex);
      videoManager.addToFavorite(item, true);
    }
  }

  /**
   * Registered in onResume and unregistered in onPause, so download state broadcasts refresh the
   * rows only while the fragment is resumed.
   */
  private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context c, Intent intent) {
      refreshAdapter();
    }
  };

  private void refreshAdapter() {
    if (videoManager.isJapaneseLocale() && videoManager.isNextEnabled()) {
      videoManager.refreshListStatusWithAd(videos, mListView, adSdkAdapter);
    }
    else {
      videoManager.refreshListStatus(videos, mListView, videoAdapter);
    }
  }

  private void loadNextPage() {
    showProgress();

    // at most 20 items per page, 100 in total
    int maxResults = 100 - videos.size();
    // For example, 0 songs gives 100, cut to 20; 90 songs asks for 10.
    if (maxResults > 20) maxResults = 20;
    // An earlier request still running (the first load under a refresh) is dropped, so its page is
    // not added to the refreshed list.
    if (pageRequest != null) pageRequest.cancel();
    // Results come back through responseListener and errorListener; the returned request is kept
    // so it can be cancelled.
    pageRequest = httpHelper.createSearchRequest(AppConfig2.usPlaylistId, maxResults, nextPageToken, responseListener, errorListener);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent; the fragment manager attaches the returned view.
    return inflater.inflate(R.layout.fragment_ranking_western, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // super binds mListView and mRefreshLayout, and initViews needs both, so super must run first.
    super.onViewCreated(view, savedInstanceState);

    initViews();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshing on resume picks up download changes made while the receiver was unregistered.
    refreshAdapter();
    LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, new IntentFilter("BROADCAST_CHANGED_DOWNLOADSTATE"));
  }

  @Override
  protected void setupOptionsMenu() {
    super.setupOptionsMenu();
  }
}
