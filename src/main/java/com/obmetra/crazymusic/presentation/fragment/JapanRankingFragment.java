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
 * [일본 순위]  클래스
 */
public class JapanRankingFragment extends BaseFragment {
    /* view */
    @BindView(R.id.swipemenu_listview) ListView         mListView;
    /**
     * Both fields are assigned by JapanRankingFragment_ViewBinding from the view ids in these
     * annotations, so they stay unset until that binding has run.
     */
    @BindView(R.id.swipemenu_recyclerview_refreshlayout) SmartRefreshLayout mRefreshLayout;
    // 헤드
    private View headerView;

    /* adapter */
    private i<ListAdapter> adAdapter;                       // 광고 아답터
    private LVideoListAdapter videoAdapter = null;          // 리스트 아답터

    /* data */
    /** 응답에서 받은 다음 페지 토큰 */
    private String nextPageToken;

    /** 리스트 자료들 */
    private ArrayList<Song> videoList = new ArrayList<>();

    /**
     * menuOpen blocks a second item menu until dismissListener clears it. selectedIndex is the
     * videoList index the open menu acts on, and -1 when there is none.
     */
    private boolean menuOpen = false;
    private int selectedIndex = -1;

    /**
     * loadedPages is reset to 0 on refresh and incremented once per parsed response. Only the
     * value 1 is read, to bind the header on the first page.
     */
    private int loadedPages = 0;            // 적재 페지값
    private int totalResults = 0;           // 결과 합계
    private Request<String> rankingRequest;

    /* listener */
    private View.OnClickListener headerClickListener = (view) -> onHeaderClick(view);

    /**
     * The paging state is cleared before requestRanking, so the request goes out with a null token
     * and a page size worked out from an empty list (20).
     */
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
        // 새로고침
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // 매개변수 초기화
            loadedPages = 0;
            totalResults = 0;
            nextPageToken = null;
            videoList.clear();                  // 리스트 비우기
            videoAdapter.notifyDataSetChanged();

            requestRanking();                  // 자료 요청(ranking 얻기)
        }
    };

    /**
     * Loading more stops once 100 items are held or when the last response left nextPageToken
     * null.
     */
    private com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener = new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
        // 더 불러오기
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // 100개 미만이고 다음 페지 토큰이 있으면 자료 요청
            if (videoList.size() < 100 && nextPageToken != null) requestRanking();
            else {                              // 더 불러올 자료 없음
                mRefreshLayout.finishLoadMoreWithNoMoreData();
                mRefreshLayout.setNoMoreData(true);
            }
        }
    };

    private ItemEventListener itemListener = new ItemEventListener() {
        // 항목을 클릭 하였을 때 lvideoadapter 에서 호출
        @Override
        public void onItemSelected(View view, int position) {
            playRankItem(position);                 // 항목 재생
        }

        // 항목 메뉴 열기
        @Override
        public void onMoreClick(View view, int position) {
            // onMoreClick opens the item menu here. The first argument is the row from positionOf
            // and position is the videoList index.
            openItemMenu(appUtils.positionOf(view) , position);
        }

        @Override
        public void onRemoveClick(View view, int position) {
            // do nothing
        }
    };

    // 메뉴가 닫혔을 때
    private DialogInterface.OnDismissListener dismissListener = (dialog) -> onMenuDismissed(dialog);

    // 항목 메뉴 클릭 처리
    private MenuItem.OnMenuItemClickListener menuItemListener = (item) -> onMenuItemSelected(item);

    // 응답 처리
    private Response.Listener<String> responseListener = (response) -> {
        onLoadSuccess(response);
    };

    // 요청 실패
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // These are the same two refresh-layout calls that end parseResponse, so success and
            // failure leave the layout in the same state. Items already loaded are kept.
            mRefreshLayout.finishRefresh(100);
            mRefreshLayout.finishLoadMore(100);
            hideProgress();
            appUtils.showShortToast(getString(R.string.connect_network_failure));
        }
    };

    // 다운로드 상태 변경 수신
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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

        // bind heade view 's click action (play to positon 'TOP3')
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
     * 0..size-1. viewPosition is passed through to showListActionSheet.
     */
    private void openItemMenu(int viewPosition, int index) {

        if (!menuOpen) {
            selectedIndex = index;
            menuOpen = true;

            String videoId = videoList.get(selectedIndex).video_id;
            String title = videoList.get(selectedIndex).title;

            // 항목 메뉴 표시
            videoManager.showListActionSheet(mListView, videoId, title, viewPosition,
                    menuItemListener, dismissListener, AppEnums.MainTab.GENERAL);
        }
    }

    /**
     * Only the open flag is cleared here. selectedIndex keeps its value until another menu opens
     * or menu_close runs.
     */
    private void onMenuDismissed(DialogInterface dialog) {
        menuOpen = false;
    }

    /**
     * The three header tiles map to list indices 0, 1 and 2. Any other id returns without playing.
     */
    private void onHeaderClick(View view) {
        int rankingIndex = 0;

        switch (view.getId()) {                 // heder rankinglist layout clicked
            case R.id.header_rankinglist_layout_rank1:
                rankingIndex = 0; break;
            case R.id.header_rankinglist_layout_rank2:
                rankingIndex = 1; break;
            case R.id.header_rankinglist_layout_rank3:
                rankingIndex = 2; break;
            default:                                    return;

        } playRankItem(rankingIndex);
    }

    /**
     * A successful response arrives here and always ends with a notify and the two refresh-layout
     * calls, even when parsing throws.
     */
    private void parseResponse(String result) {
        try {
            // An exception anywhere in this block skips the remaining steps, so the token, total
            // and page count may be updated while the items are not.
            JSONObject object = JSONObject.parseObject(result);
            JSONObject pageInfo = object.getJSONObject("pageInfo");

            // Every response overwrites the token, and load-more continues only while it is
            // non-null.
            nextPageToken = object.getString("nextPageToken");
            totalResults = pageInfo.getIntValue("totalResults");
            loadedPages ++;

            videoList.addAll(videoManager.parseSongs(object));

            // The header is bound once per refresh, from the first page that has items. A refresh
            // resets loadedPages to 0, so it is bound again.
            if (loadedPages == 1 && videoList.size() > 0) {
                // 첫번째 페지
                mRefreshLayout.setNoMoreData(false);

                // 헤더 설정
                videoManager.loadHeaderThumbnails(headerView, videoList);
            }

            // The same list instance passed to the adapter's constructor is handed in again after
            // items are appended.
            videoAdapter.setItems(videoList);

        } catch (Exception ex) { /* do nothing */ }

        // This notifies whichever adapter initAdapter set on mListView. The ad wrapper is used
        // only when both ad flags are true.
        if (videoManager.isAdEnabled() && videoManager.isListAdEnabled()) {
            adAdapter.notifyDataSetChanged();

        } else {
            videoAdapter.notifyDataSetChanged();
        }

        mRefreshLayout.finishRefresh(100);
        mRefreshLayout.finishLoadMore(100);
    }

    // listener
    private boolean onMenuItemSelected(MenuItem item) {
        // Returning false leaves the click unconsumed, so the platform's normal menu handling
        // still runs.
        switch (item.getItemId()) {
            case R.id.menu_addto_faovite:
                addToFavorite();
                break;

            case R.id.menu_addto_playlist: openPlayList();
                break;

            case R.id.menu_close:
                // Closing only clears selectedIndex. menuOpen is cleared by dismissListener.
                selectedIndex = -1;
                break;

            case R.id.menu_download_can:
                downloadItem();
                break;

            case R.id.menu_download_cancel: cancelDownload();
                break;

        }   return false;
    }


    /***********************************************************************************************
     *                               UI INIT METHODS                                               *
     **********************************************************************************************/
    private void initAdapter() {
        // The adapter is built over videoList itself, so appends to videoList show up after a
        // notify.
        videoAdapter = new LVideoListAdapter(activity, R.layout.cell_videolist, videoList);
        videoAdapter.setRankingMode(true);
        videoAdapter.setMoreVisible(true);
        videoAdapter.setItemListener(itemListener); // item listener

        //////////////////////////////////////////////////////////////////////////////////////////
        // 헤더 설정(header view)
        headerView = videoManager.addRankingHeader(mListView, getString(R.string.japan100));

        // adAdapter stays null unless both ad flags are true at this point. The download methods
        // test adAdapter, while other code re-tests the flags.
        if (videoManager.isAdEnabled()
                && videoManager.isListAdEnabled()) {
            adAdapter = jp.co.imobile.sdkads.android.ImobileSdkAd.a(
                    activity,
                    getString(R.string.ad_listview_banner_sid),
                    true,
                    videoAdapter,
                    R.layout.cell_rankinglist_advertisement);

            // 2. set adapter
            mListView.setAdapter(adAdapter);

        } else {
            // 2. set adapter
            mListView.setAdapter(videoAdapter);
        }

        /* configure refresh layout */
        {
            mRefreshLayout.setEnableAutoLoadMore(false);
            // Both listeners call requestRanking. The refresh listener resets the paging state
            // first.
            mRefreshLayout.setOnRefreshListener(refreshListener);
            mRefreshLayout.setOnLoadMoreListener(loadMoreListener);
        }
    }


    /***********************************************************************************************
     *                               UI CALLBACK METHODS                                           *
     **********************************************************************************************/
    // 자료 수신
    private void onLoadSuccess(String result) {
        // Parsing runs before the progress bar is hidden.
        parseResponse(result);          // 자료 해석

        hideProgress();
    }


    /***********************************************************************************************
     *                                  UI UTIL METHODS                                            *
     **********************************************************************************************/
    /* header clicks */
    private void bindHeaderClicks() {
        // Without a header nothing is bound. With one, all three rank layouts must exist in it.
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

    private void showProgress(){
        if (headerView != null) {
            // find progress bar
            ProgressBar progressBar = headerView.findViewById(R.id.header_rankinglist_progressbar);

            // The gray filter is applied again on every show and hide.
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

    // page menu에서 [다운로드] clicked
    private void downloadItem() {
        // 1. find item data
        Song item = videoList.get(selectedIndex);

        // 2. ad process
        if (adAdapter != null) {
            // 1. find ad offset
            int adPosition = videoManager.findVideoIndex(item.video_id, videoList, adAdapter);

            // 2. download
            videoManager.beginDownload(item, null, mListView,
                    (adPosition + mListView.getHeaderViewsCount()));
        } else {
            // 다운로드(동기화)를 위하여 head view 고려
            videoManager.beginDownload(item, null, mListView, (selectedIndex + mListView.getHeaderViewsCount()));
        }
    }

    // page menu에서 [다운로드 취소] clicked
    private void cancelDownload() {
        // 1. find item data
        Song item = videoList.get(selectedIndex);

        // ListView positions count header views first, so the row is the adapter position plus
        // getHeaderViewsCount(). With the ad wrapper, the position comes from findVideoIndex
        // instead of selectedIndex, because the list is backed by adAdapter rather than by
        // videoList directly.
        if (adAdapter != null) {
            // 3. find ad offset
            int adPosition = videoManager.findVideoIndex(item.video_id, videoList, adAdapter);

            // 4. cancel download
            videoManager.cancelDownload(item, null, mListView, (adPosition + mListView.getHeaderViewsCount()));

        } else {
            // 취소(다운로드 동기화를 위하여 head view 고려)
            videoManager.cancelDownload(item, null, mListView, (selectedIndex + mListView.getHeaderViewsCount()));
        }

        // The row download marks are refreshed right after a cancel.
        refreshDownloadState();
    }

    // 선택 항목을 play list에 추가
    private void openPlayList() {
        // The range check covers selectedIndex being -1 after menu_close.
        if (selectedIndex > -1 && selectedIndex < videoList.size()) {
            // find item
            Song info = videoList.get(selectedIndex);

            // param
            Bundle args = new Bundle();
            // These keys must match what the receiving activity reads. The origin sent is
            // MainActivity's simple name, not this fragment's.
            args.putParcelable("INTENT_KEY_DATA_OBJECT", info);
            args.putString("INTENT_KEY_FROM_ANYCLASS", MainActivity.class.getSimpleName());

            // intent
            Intent intent = new Intent(activity, PlayListActivity.class);
            intent.putExtras(args);
            // The result for request code 102 only reaches super.onActivityResult here.
            startActivityForResult(intent, 102);
        }
    }

    // 선택 항목을 즐겨찾기에 추가
    private void addToFavorite() {
        if (selectedIndex > -1 && selectedIndex < videoList.size()) {
            // find item
            Song item = videoList.get(selectedIndex);

            // add to favorite
            videoManager.addToFavorite(item, true);
        }
    }

    // 다운로드 상태 갱신
    private void refreshDownloadState() {
        if (videoManager.isAdEnabled()
                && videoManager.isListAdEnabled()) {
            // The adapter is chosen by the same condition initAdapter used.
            videoManager.refreshListStatusWithAd(videoList, mListView, adAdapter);

        } else {
            videoManager.refreshListStatus(videoList, mListView, videoAdapter);
        }
    }


    /***********************************************************************************************
     *                              REQUEST SERVER METHODS                                         *
     **********************************************************************************************/
    private void requestRanking() {
        // 진행 게시
        showProgress();

        // 한번에 최대 20개, 총 100개까지
        int maxResult = 100 - videoList.size();
        // The page size is capped at 20 and at whatever room is left below 100. For example, 0
        // loaded gives 20, 90 loaded gives 10, and 100 loaded gives 0.
        maxResult = (maxResult > 20) ? 20 : maxResult;

        // 얻기
        // An earlier request still running (the first load under a refresh) is dropped, so its
        // page is not added to the refreshed list.
        if (rankingRequest != null) rankingRequest.cancel();
        rankingRequest = httpHelper.requestPlaylistItems(
                AppConfig2.jaPlaylistId,
                maxResult,
                nextPageToken,
                responseListener,
                errorListener);
    }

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
        return inflater.inflate(R.layout.fragment_ranking_japan, null);
    }

    @Override
    public void onPause() {
        // This unregisters the receiver that onResume registers, so no download broadcasts are
        // handled while paused.
        super.onPause();

        // quit receiver
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onResume() {
        // The state is refreshed before registering, to pick up changes broadcast while the
        // receiver was unregistered.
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
        super.onViewCreated(view, savedInstanceState);
        // setupViews uses the bound list and refresh layout, so it runs only after the view
        // exists.
        setupViews();                   // init
    }
}
