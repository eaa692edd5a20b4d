/*
 * Shows a ranked song list of up to 100 entries from a configured playlist, fetched in pages of at
 * most 20, with the first three entries also playable from tiles in a list header. onViewCreated
 * runs setupViews, which builds the adapters and header, wires the header tiles, then issues the
 * first request. Pull-to-refresh clears the list and paging state before requesting again.
 * Load-more asks for the next page only while fewer than 100 songs are held and a next-page token
 * exists. Each response is parsed into videoList, which playback, the item menu and download
 * actions all index into, and selectedIndex, set when an item's menu opens, is the entry those
 * menu actions act on. Download indicators are re-synced on resume, after a cancel and on each
 * local broadcast received between onResume and onPause.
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

/**
 * [한국 순위] 클래스
 */
public class KoreaRankingFragment extends BaseFragment {
    /* view */
    @BindView(R.id.swipemenu_listview) ListView         mListView;
    /**
     * Serves both pull-to-refresh and load-more. Every request outcome, success or error, calls
     * both finishRefresh and finishLoadMore, so whichever gesture started the request stops its
     * indicator.
     */
    @BindView(R.id.swipemenu_recyclerview_refreshlayout) SmartRefreshLayout mRefreshLayout;

    // 헤드
    private View headerView;

    /* adapter */
    private i<ListAdapter> adAdapter;                       // 광고 아답터
    /**
     * Built in initAdapter from videoList, and given the whole list again through setItems after
     * each parsed page.
     */
    private LVideoListAdapter videoAdapter = null;          // 리스트 아답터

    /* data */
    /** 응답에서 받은 다음 페지 토큰 */
    private String nextPageToken;

    /** 리스트 자료들 */
    private ArrayList<Song> videoList = new ArrayList<>();

    /**
     * Stops a second action sheet from opening while one is showing. openItemMenu sets it, and the
     * dismiss listener or a failed gesture request clears it.
     */
    private boolean menuOpen = false;
    /**
     * Index into videoList of the item whose menu was opened, and -1 when none is. The menu
     * actions read it, and menu_close sets it back to -1.
     */
    private int selectedIndex = -1;

    /**
     * Counts parsed pages since the start or the last refresh. Only the value 1 is tested, to run
     * the first-page setup in parseResponse.
     */
    private int loadedPages = 0;            // 적재 페지값
    private int totalResults = 0;           // 결과 합계
    /**
     * The latest request handed to httpHelper, kept so that requestRanking can cancel it before
     * starting the next one.
     */
    private Request<String> rankingRequest;

    /**
     * Set by a refresh or load-more gesture and cleared after a successful parse. The error
     * listener shows a toast only while it is set, so a failed first load started from setupViews
     * shows no toast.
     */
    private boolean refreshing = false;
    /* listener */
    private View.OnClickListener headerClickListener = (view) -> onHeaderClick(view);

    /**
     * Pull-to-refresh starts paging over from the first page with an empty list.
     */
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
        // 새로고침
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // 매개변수 초기화
            loadedPages = 0;
            totalResults = 0;
            // A null token makes the next request start from the first page. The list is emptied
            // and the adapter notified before the request, so old rows disappear at once rather
            // than when the response arrives.
            nextPageToken = null;
            videoList.clear();                  // 리스트 비우기
            videoAdapter.notifyDataSetChanged();

            // Marks this load as started by the user, so a failure shows the network toast.
            refreshing = true;
            // With videoList now empty, requestRanking asks for a full page of 20.
            requestRanking();                   // ranking 얻기
        }
    };

    /**
     * initAdapter turns off automatic load-more, so this runs only when the user pulls up at the
     * end of the list.
     */
    private com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener = new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
        // 더 불러오기
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // 100개 미만이고 다음 페지 토큰이 있으면 자료 요청
            if (videoList.size() < 100 && nextPageToken != null) {
                // Marks this load as started by the user, as the refresh listener does.
                refreshing = true;
                requestRanking();
            } else {                            // 더 불러올 자료 없음
                // Example: after five pages of 20 the list holds 100 songs, so this branch ends
                // loading and marks that there is no more data. The same happens when the last
                // response carried no nextPageToken.
                mRefreshLayout.finishLoadMoreWithNoMoreData();
                mRefreshLayout.setNoMoreData(true);
            }
        }
    };

    private ItemEventListener itemListener = new ItemEventListener() {
        // 항목을 클릭 하였을 때 lvideoadapter 에서 호출
        @Override
        public void onItemSelected(View view, int position) {
            // The adapter's position is used directly as the index into videoList for playback.
            playRankItem(position);               // item play
        }

        // 항목 메뉴 열기
        @Override
        public void onMoreClick(View view, int position) {
            // onMoreClick opens the item menu here. The first argument is the row from positionOf
            // and position is the videoList index.
            openItemMenu(appUtils.positionOf(view) , position);
        }

        // Remove events are ignored, so videoList changes only through refresh and paging.
        @Override
        public void onRemoveClick(View view, int position) {
            // do nothing
        }

    };

    // 메뉴가 닫혔을 때
    private DialogInterface.OnDismissListener dismissListener = (dialog) -> onMenuDismissed(dialog);

    // 항목 메뉴 클릭 처리
    private MenuItem.OnMenuItemClickListener menuItemListener = (menuItem) -> onMenuItemSelected(menuItem);

    // 응답 처리
    private Response.Listener<String> responseListener = (response) -> {
        // Volley delivers responses on the main thread, so parsing and adapter updates here can
        // touch views directly.
        onLoadSuccess(response);
    };

    // 요청 실패
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        // This listener serves the first load, refreshes and load-more alike, which is why it
        // finishes both indicators and hides the header spinner.
        @Override
        public void onErrorResponse(VolleyError error) {
            mRefreshLayout.finishRefresh(100);
            mRefreshLayout.finishLoadMore(100);
            hideProgress();

            // The toast and the menuOpen reset happen only for gesture-started loads.
            if (refreshing) {
                menuOpen = false;
                appUtils.showShortToast(getString(R.string.connect_network_failure));
            }
        }
    };

    // 다운로드 상태 변경 수신
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arrive only while the receiver is registered, which is from onResume
            // until onPause.
            refreshDownloadState();
        }

    };

    /***********************************************************************************************
     *                                  INIT METHODS                                               *
     *----------------------------------------------------------------------------------------------
     * [ADAPTER]: ADAPTER INSTANCE. SUCH AS LISTVIEW-ADAPTER, RECYCLERVIEW-ADAPTER ...             *
     * [VIEW]: VIEW INIT PROCESS.
     **********************************************************************************************/

    /***********************************************************************************************
     *                                  LAYOUT INIT METHODS                                        *
     **********************************************************************************************/
    private void setupViews() {
        // init list view
        initAdapter();
        // bind heade view 's click action (play to position 'TOP3')
        bindHeaderClicks();
        // request ranking
        requestRanking();
    }

    /***********************************************************************************************
     *                                     CALLBACK METHODS                                        *
     **********************************************************************************************/


    // 항목 재생
    private void playRankItem(int position) {
        // play
        videoManager.playVideoAt(videoList, position);
    }

    /**
     * index becomes selectedIndex and is read from videoList without a check, so it must be within
     * 0..size-1.
     */
    private void openItemMenu(int viewPosition, int index) {
        // Repeat taps are ignored until the sheet's dismiss listener clears menuOpen. Dismissal
        // does not clear selectedIndex, so the menu actions can still find the item.
        if (!menuOpen) {
            selectedIndex = index;
            menuOpen = true;
            String videoId = videoList.get(selectedIndex).video_id;
            String title = videoList.get(selectedIndex).title;
            // The sheet gets both listeners: item clicks go to onMenuItemSelected and closing goes
            // to onMenuDismissed.
            videoManager.showListActionSheet(mListView, videoId, title, viewPosition, menuItemListener,
                    dismissListener, AppEnums.MainTab.GENERAL); // 항목 메뉴 표시

        }
    }

    /**
     * Clearing the flag lets the next more-click open a new sheet.
     */
    private void onMenuDismissed(DialogInterface dialog) {
        menuOpen = false;
    }


    /**
     * Maps the three header tiles to videoList indexes 0 to 2 and plays that entry. Example: the
     * rank2 tile gives index 1, which leads to playVideoAt(videoList, 1). Any other id returns
     * without playing.
     */
    private void onHeaderClick(View view) {
        int rankingIndex = 0;
        // heder rankinglist layout clicked
        switch (view.getId()) {
            case R.id.header_rankinglist_layout_rank1:
                rankingIndex = 0; break;
            case R.id.header_rankinglist_layout_rank2:
                rankingIndex = 1; break;
            case R.id.header_rankinglist_layout_rank3:
                rankingIndex = 2; break;
            default: return;
        }
        playRankItem(rankingIndex);
    }


    /**
     * Reads nextPageToken, pageInfo.totalResults and the songs that parseSongs extracts from the
     * response object. Any exception in the try block skips the remaining steps but keeps those
     * already done. The notify and finish calls after the block still run, so the indicators stop
     * either way.
     */
    private void parseResponse(String result) {
        try {
            JSONObject object = JSONObject.parseObject(result);
            JSONObject pageInfo = object.getJSONObject("pageInfo");
            // fastjson returns null for a missing key, and the load-more listener treats a null
            // token as the end of the list.
            nextPageToken = object.getString("nextPageToken");
            totalResults = pageInfo.getIntValue("totalResults");
            loadedPages ++;

            videoList.addAll(videoManager.parseSongs(object));
            // Runs only for the first page after the start or a refresh, and only if songs came
            // back. It turns load-more back on after an earlier no-more-data state and fills the
            // header tiles from videoList.
            if (loadedPages == 1 && videoList.size() > 0) {
                // 첫번째 페지
                mRefreshLayout.setNoMoreData(false);
                // 헤더 설정
                videoManager.loadHeaderThumbnails(headerView, videoList);
            }
            // The whole videoList is passed in again, not only the page just added.
            videoAdapter.setItems(videoList);
        } catch (Exception ex) { /* do nothing */ }

        // The same two flags that picked the installed adapter in initAdapter pick which adapter
        // to notify here.
        if (videoManager.isAdEnabled() && videoManager.isListAdEnabled()) {
            adAdapter.notifyDataSetChanged();

        } else {
            videoAdapter.notifyDataSetChanged();
        }

        // Cleared on success, and the next gesture sets it again.
        refreshing = false;
        mRefreshLayout.finishRefresh(100);
        mRefreshLayout.finishLoadMore(100);
    }

    // listener
    private boolean onMenuItemSelected(MenuItem menuItem) {

        // Each menu id runs one action that reads selectedIndex, and menu_close only resets the
        // index. Every path returns false, so the click is reported as not consumed.
        switch (menuItem.getItemId()) {
            case R.id.menu_addto_faovite:   addToFavorite();                break;
            case R.id.menu_addto_playlist:  openPlayList();                 break;
            case R.id.menu_close:           selectedIndex = -1;             break;
            case R.id.menu_download_can:    downloadItem();                 break;
            case R.id.menu_download_cancel: cancelDownload();               break;
        }
        return false;
    }

    /***********************************************************************************************
     *                                  UI INIT METHODS                                            *
     **********************************************************************************************/
    private void initAdapter() {
        // The item listener is attached here, so the more-clicks and row clicks from this adapter
        // reach itemListener.
        videoAdapter = new LVideoListAdapter(activity, R.layout.cell_videolist, videoList);
        videoAdapter.setRankingMode(true);
        videoAdapter.setMoreVisible(true);
        videoAdapter.setItemListener(itemListener); // item listener

        /* 헤더 설정(header view) */
        headerView = videoManager.addRankingHeader(mListView, getString(R.string.korea100));

        // When both ad flags are on, videoAdapter is passed to the ad call and that call's result
        // becomes the list's adapter, so adAdapter is non-null only in this branch. downloadItem
        // and cancelDownload test adAdapter, while parseResponse and refreshDownloadState test the
        // flags.
        if (videoManager.isAdEnabled()
                && videoManager.isListAdEnabled()) {
            adAdapter = jp.co.imobile.sdkads.android.ImobileSdkAd.a(
                    activity,                                   // context
                    getString(R.string.ad_listview_banner_sid), // 광고 접수번호
                    true,
                    videoAdapter,                               // list adapter
                    R.layout.cell_rankinglist_advertisement);   // 광고 레이아웃

            // 2. set adapter
            mListView.setAdapter(adAdapter);
        } else {
            mListView.setAdapter(videoAdapter);
        }

        // configure refresh layout
        mRefreshLayout.setEnableAutoLoadMore(false);
        // The listeners are set after videoAdapter exists, because the refresh listener calls
        // notifyDataSetChanged on it.
        mRefreshLayout.setOnRefreshListener(refreshListener);
        mRefreshLayout.setOnLoadMoreListener(loadMoreListener);
    }

    /***********************************************************************************************
     *                               UI CALLBACK METHODS                                           *
     **********************************************************************************************/
    // 자료 수신
    private void onLoadSuccess(String result) {
        // 자료 해석
        parseResponse(result);
        // 진행 숨김
        hideProgress();
    }

    /***********************************************************************************************
     *                                  UI UTIL METHODS                                            *
     **********************************************************************************************/
    // header clicks
    private void bindHeaderClicks() {
        // headerView comes from addRankingHeader. When it is null, no tile gets a listener and
        // both progress methods do nothing.
        if (headerView != null) {
            // find rank views.
            RatioRelativeLayout rank1Layout = headerView.findViewById(R.id.header_rankinglist_layout_rank1);
            RatioRelativeLayout rank2Layout = headerView.findViewById(R.id.header_rankinglist_layout_rank2);
            RatioRelativeLayout rank3Layout = headerView.findViewById(R.id.header_rankinglist_layout_rank3);

            // bind clicked listener
            rank1Layout.setOnClickListener(headerClickListener);
            rank2Layout.setOnClickListener(headerClickListener);
            rank3Layout.setOnClickListener(headerClickListener);
        }
    }

    /**
     * requestRanking calls this, and both the success and the error path call hideProgress
     * afterwards.
     */
    private void showProgress(){
        if (headerView != null) {
            // find progress bar
            ProgressBar progressBar = headerView.findViewById(R.id.header_rankinglist_progressbar);

            progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress(){
        if (headerView != null) {
            // find progress bar
            ProgressBar progressBar = headerView.findViewById(R.id.header_rankinglist_progressbar);

            progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads selectedIndex without a range check, so it depends on the menu having been opened for
     * a valid row. It passes the item's ListView row. With ads, that row is findVideoIndex's
     * position plus the header count. Without ads, it is selectedIndex plus the header count.
     * Example: selectedIndex 4 with one header row and no ads gives row 5.
     */
    private void downloadItem() {
        // 1. find item data
        Song item = videoList.get(selectedIndex);
        // 2. ad process
        if (adAdapter != null) {
            // 3. find ad offset
            int adPosition = videoManager.findVideoIndex(item.video_id, videoList, adAdapter);

            // 4. download
            videoManager.beginDownload(item,
                    null,
                    mListView,
                    (adPosition + mListView.getHeaderViewsCount())); // 다운로드를 위해서 head view 고려
        } else {
            // ListView positions count header views first, so the row is selectedIndex plus
            // getHeaderViewsCount(). With adAdapter, the position comes from findVideoIndex
            // instead.
            videoManager.beginDownload(item, null, mListView,
                    (selectedIndex + mListView.getHeaderViewsCount())); // 다운로드를 위해서 head view 고려
        }
    }

    /**
     * Computes the ListView row the same way as downloadItem, then passes it to cancelDownload.
     */
    private void cancelDownload() {
        // 1. find item data
        Song item = videoList.get(selectedIndex);
        // 2. ad process
        if (adAdapter != null) {
            // 3. find ad offset
            int adPosition = videoManager.findVideoIndex(item.video_id, videoList, adAdapter);
            // 4. cancel download
            videoManager.cancelDownload(item,
                    null,
                    mListView,
                    (adPosition + mListView.getHeaderViewsCount())); // 다운로드를 위해서 head view 고려
        } else {
            videoManager.cancelDownload(item, null, mListView,
                    (selectedIndex + mListView.getHeaderViewsCount())); // 취소(다운로드 동기화를 위하여 head view 고려)
        }
        // Re-syncs the download indicators at once instead of waiting for the state broadcast.
        refreshDownloadState();
    }

    /**
     * The range check skips the action when the menu was closed (index -1) or a refresh left fewer
     * items than the index.
     */
    private void openPlayList() {
        if (selectedIndex > -1 && selectedIndex < videoList.size()) {
            // find item
            Song info = videoList.get(selectedIndex);
            // param
            Bundle args = new Bundle();
            // The song is sent as a Parcelable, and MainActivity's simple name is sent as the
            // caller.
            args.putParcelable("INTENT_KEY_DATA_OBJECT", info);
            args.putString("INTENT_KEY_FROM_ANYCLASS", MainActivity.class.getSimpleName());
            // intent
            Intent intent = new Intent(activity, PlayListActivity.class);
            intent.putExtras(args);
            // Request code 102. onActivityResult here only delegates to the superclass.
            startActivityForResult(intent, 102);
        }
    }

    /**
     * The same range check as openPlayList guards the favorite call.
     */
    private void addToFavorite() {
        if (selectedIndex > -1 && selectedIndex < videoList.size()) {
            // find item
            Song item = videoList.get(selectedIndex);
            // add to favorite
            videoManager.addToFavorite(item, true);
        }
    }

    // download state refresh
    private void refreshDownloadState() {
        // Chooses by the ad flags, matching the adapter that initAdapter installed in the list.
        if (videoManager.isAdEnabled() && videoManager.isListAdEnabled()) {
            videoManager.refreshListStatusWithAd(videoList, mListView, adAdapter);
        } else {
            videoManager.refreshListStatus(videoList, mListView, videoAdapter);
        }
    }

    /***********************************************************************************************
     *                              REQUEST SERVER METHODS                                         *
     **********************************************************************************************/
    private void requestRanking() {
        // show progress
        showProgress();
        // 한번에 최대 20개, 총 100개까지
        int maxResult = 100 - videoList.size();
        // Example: with 0 songs it asks for 20, and with 90 songs it asks for 100 - 90 = 10.
        // Load-more requests only while the size is below 100, so that path always asks for at
        // least 1.
        maxResult = (maxResult > 20) ? 20 : maxResult;
        // get
        // An earlier request still running (the first load under a refresh) is dropped, so its
        // page is not added to the refreshed list.
        if (rankingRequest != null) rankingRequest.cancel();
        // Requests krPlaylistId with the current token, which is null on the first load and after
        // a refresh.
        rankingRequest = httpHelper.requestPlaylistItems(
                AppConfig2.krPlaylistId,
                maxResult,
                nextPageToken,
                responseListener,
                errorListener);
    }

    /**
     * Only delegates; nothing is added to the options menu here.
     */
    @Override
    protected void setupOptionsMenu() {
        super.setupOptionsMenu();
    }

    /**
     * The result from the playlist screen started with code 102 gets no handling beyond the
     * superclass.
     */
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
        // Inflated without a parent. The returned view is the one that onViewCreated receives.
        return inflater.inflate(R.layout.fragment_ranking_korea, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no download broadcasts are handled while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onResume() {
        // Re-syncs the state before registering, so changes made while paused are shown. Later
        // changes arrive through the BROADCAST_CHANGED_DOWNLOADSTATE receiver.
        super.onResume();

        // refresh download state
        refreshDownloadState();

        // register download state receiver
        LocalBroadcastManager.getInstance( activity).registerReceiver(
                downloadReceiver,
                new IntentFilter( "BROADCAST_CHANGED_DOWNLOADSTATE"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupViews needs mListView and mRefreshLayout, so it runs once the view exists. Each new
        // view starts a fresh first request.
        super.onViewCreated(view, savedInstanceState);
        // init
        setupViews();
    }
}
