/*
 * Runs the search tab: a SearchView with live suggestions feeds a trimmed query into paged
 * requests of 20 results, and each response is parsed into Song items appended to videoList, which
 * backs the list adapter. When both ad flags are on, that adapter is wrapped for in-list ads.
 * Paging state lives in query, pageToken, pageNumber and totalResults: performSearch and the
 * refresh listener reset it, requestSearch reads it, and handleSearchResponse advances it. Row
 * taps play from videoList, while the more button opens an action sheet whose menu callbacks act
 * on selectedPosition. A local broadcast registered between onResume and onPause keeps the rows'
 * download state current.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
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

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.NetworkUtils;
import com.obmetra.crazymusic.data.RemoteListLoader;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.PlayListActivity;
import com.obmetra.crazymusic.presentation.adapter.LVideoListAdapter;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.listener.ItemEventListener;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.settings.AppEnums.MainTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.imobile.sdkads.android.i;

public class SearchFragment extends BaseFragment implements MainActivity.TabSelectionListener {

    @BindView(R.id.swipemenu_listview)
    ListView mListView;
    @BindView(R.id.swipemenu_recyclerview_refreshlayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.notify_layout_top)
    RelativeLayout m_rlyNotifyView;
    @BindView(R.id.notify_textview_content)
    CustomTextView m_tvNotifyContent;
    @BindView(R.id.auto_searchview)
    SearchView mAutoSearchView;
    @BindView(R.id.app_rectangle_banner_adview)
    PublisherAdView mRectangleBannerAdView;
    @BindView(R.id.loading_progressbar_layout)
    RelativeLayout mLoadingProgressbar;
    /**
     * Plain adapter over videoList, created once in setupListView and reused for every search;
     * setItems and notifyDataSetChanged refresh it as videoList changes.
     */
    private LVideoListAdapter listAdapter = null;
    /**
     * Set while an action sheet is open so showItemPopup ignores further taps; only
     * onDialogDismiss clears it.
     */
    private boolean dialogShowing = false;
    /**
     * videoList index of the row whose action sheet was last opened, or -1 for none; the menu
     * actions read it after the sheet returns.
     */
    private int selectedPosition = -1;
    /**
     * Trimmed text of the last submitted search; requestSearch sends nothing while it is null or
     * empty, so paging works only after performSearch has stored a query.
     */
    private String query;
    /**
     * Token for the next page from the last response; it is null before the first page and when a
     * response carries none, and null stops load-more requests.
     */
    private String pageToken;
    private ArrayList<Song> videoList = new ArrayList<Song>();
    /**
     * Number of pages received for the current query; with 20 results asked per page, pageNumber *
     * 20 is the count compared against totalResults.
     */
    private int pageNumber = 0;
    /**
     * Total result count reported in the last response's pageInfo.
     */
    private int totalResults = 0;
    /**
     * Last request built for a search, kept so requestSearch can cancel it before building
     * another.
     */
    private Request<String> searchRequest;
    /**
     * Assigned only in setupListView when both ad flags are on and null otherwise; the download
     * methods test it for null to choose how they look up a row position.
     */
    private i<ListAdapter> adListAdapter;
    /**
     * Pull-to-refresh clears all paging state and the rows, then asks for the first page of the
     * current query again.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            pageNumber = 0;
            totalResults = 0;
            pageToken = null;
            videoList.clear();
            requestSearch();
        }
    };
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {
            // Example: with totalResults 45, loads run at pageNumber 1 and 2 (20 and 40 are below
            // 45); after the third page 60 is not below 45, so the footer switches to no more
            // data. A null token stops paging at any count.
            if (pageNumber * 20 < totalResults && pageToken != null) {
                requestSearch();
            } else {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
                mRefreshLayout.setNoMoreData(true);
            }
        }
    };
    private ItemEventListener itemClickListener = new ItemEventListener() {
        @Override
        public void onItemSelected(View v, int position) {
            playItem(position);
        }

        @Override
        public void onMoreClick(View v, int position) {
            // This opens the item popup. pos is the view's position
            // as given by positionOf, and position is the videoList index.
            int pos = appUtils.positionOf(v);
            showItemPopup(pos, position);
        }

        @Override
        public void onRemoveClick(View v, int position) {
        }
    };
    /**
     * Clears dialogShowing when the action sheet closes, so the next more-button tap can open a
     * sheet again.
     */
    private DialogInterface.OnDismissListener dismissListener = (dialog) -> SearchFragment.this.onDialogDismiss(dialog);
    private MenuItem.OnMenuItemClickListener menuItemListener = (item) -> SearchFragment.this.onMenuItemSelected(item);
    /**
     * Volley hands the raw response body here, and handleSearchResponse parses and appends it.
     */
    private Response.Listener<String> searchCallback = (response) -> handleSearchResponse(response);
    /**
     * On failure the spinner and both refresh animations stop. Paging state and the rows are left
     * as they were, so a retry asks for the same page.
     */
    private Response.ErrorListener searchErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mLoadingProgressbar.setVisibility(View.GONE);
            mRefreshLayout.finishRefresh(100);
            mRefreshLayout.finishLoadMore(100);
            appUtils.showShortToast(getString(R.string.connect_network_failure));
        }
    };
    /**
     * Registered in onResume and unregistered in onPause; each broadcast with the download-state
     * action re-reads download state for the rows.
     */
    private BroadcastReceiver downloadStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDownloadState();
        }
    };

    public SearchFragment() {
    }

    private void playItem(int position) {
        // Passes the whole videoList with the index to videoManager, not just the tapped Song.
        videoManager.playVideoAt(videoList, position);
    }

    private void showItemPopup(int position, int itemIndex) {
        // Ignored while a sheet is already open; dismissListener clears the flag.
        if (!dialogShowing) {
            selectedPosition = itemIndex;
            dialogShowing = true;
            String videoId = videoList.get(itemIndex).video_id;
            String title = videoList.get(itemIndex).title;
            // menuItemListener receives the chosen action and dismissListener the close. Both run
            // after this method returns, which is why the index is saved in selectedPosition
            // first.
            videoManager.showListActionSheet(mListView, videoId, title, position, menuItemListener, dismissListener, MainTab.GENERAL);
        }
    }

    private void onDialogDismiss(DialogInterface dialog) {
        dialogShowing = false;
    }

    /**
     * Stores the token and total first, then raises pageNumber and appends the parsed songs.
     * Example: the first response of a query makes pageNumber 1, scrolls to the top and clears the
     * no-more-data footer; the next response is appended to the same list as page 2.
     */
    private void handleSearchResponse(String response) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(response);

            JSONObject page_info = jsonObject.getJSONObject("pageInfo");

            pageToken = jsonObject.getString("nextPageToken");

            totalResults = page_info.getIntValue("totalResults");

                pageNumber++;
                if (pageNumber == 1) {
                    mListView.smoothScrollToPosition(0);
                    mRefreshLayout.setNoMoreData(false);
                }
                videoList.addAll(videoManager.parseSongs(jsonObject));
                listAdapter.setItems(videoList);
        } catch (Exception e) {
            // a malformed response leaves the list as it is
        }

        // Notifies whichever adapter setupListView attached, using the same pair of ad flags to
        // choose it.
        if (videoManager.isAdEnabled() && videoManager.isListAdEnabled())
            adListAdapter.notifyDataSetChanged();
        else
            listAdapter.notifyDataSetChanged();

        // An empty list after the response shows the notify view, including when the first page
        // failed to parse.
        if (videoList.size() == 0)
            m_rlyNotifyView.setVisibility(View.VISIBLE);
        else
            m_rlyNotifyView.setVisibility(View.GONE);

        mLoadingProgressbar.setVisibility(View.GONE);
        // Load more is allowed only once at least one row exists, because loadMoreListener depends
        // on the totalResults and pageToken that a response sets.
        mRefreshLayout.setEnableLoadMore(videoList.size() > 0);
        mRefreshLayout.finishRefresh(100);
        mRefreshLayout.finishLoadMore(100);
    }

    /**
     * Dispatches the action sheet's choice. Each action reads selectedPosition, menu_close resets
     * it to -1, and every branch returns false.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_addto_playlist:
                openPlaylistPicker();
                return false;
            case R.id.menu_addto_faovite:
                addToFavorite();
                return false;
            case R.id.menu_download_can:
                downloadSelected();
                return false;
            case R.id.menu_download_cancel:
                cancelDownload();
                return false;
            case R.id.menu_close:
                selectedPosition = -1;
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onDeselected() {
    }

    /**
     * Sets up the shared action bar for this tab: hides the left button, shows the search title
     * and sizes the right image to the bar.
     */
    private void setupActionBar() {
        View actionBarCustomView = ((MainActivity) activity).getActionBarView();

        RelativeLayout leftBtn =    actionBarCustomView.findViewById(R.id.actionbar_layout_left);
        ImageView rightImgView =    actionBarCustomView.findViewById(R.id.actionbar_image_right);
        CustomTextView txtView =    actionBarCustomView.findViewById(R.id.actionbar_txt_title);

        leftBtn.setVisibility(View.GONE);
        txtView.setVisibility(View.VISIBLE);
        txtView.setText(R.string.search);

        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            // Converts the theme's actionBarSize to pixels for the current display.
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            if (actionBarHeight > 0) {
                if (AppConfig2.showActionbarImage) {
                    // The square image leaves twice dpToPx(10) of the bar height free. For
                    // example, a 112-pixel bar with dpToPx(10) returning 20 gives a 72-pixel
                    // image.
                    int imgWidth = actionBarHeight - (appUtils.dpToPx(10) * 2);
                    rightImgView.setVisibility(View.VISIBLE);
                    rightImgView.setBackgroundResource(R.drawable.ic_default_cover_medium);
                    rightImgView.getLayoutParams().width = imgWidth;
                    rightImgView.getLayoutParams().height = imgWidth;
                } else
                    rightImgView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The list is set up before the search view, so listAdapter already exists by the time a
     * search can be submitted.
     */
    private void initViews() {
        setupListView();
        setupSearchView();
        loadBannerAd();
    }

    private void setupListView() {
        listAdapter = new LVideoListAdapter(activity, R.layout.cell_videolist, videoList);
        listAdapter.setMoreVisible(true);
        listAdapter.setItemListener(itemClickListener);

        // Ad rows are used only when both the general and the list ad flags are on. The same test
        // picks the adapter in handleSearchResponse and refreshDownloadState, so all three places
        // must stay in step.
        if (videoManager.isAdEnabled() && videoManager.isListAdEnabled()) {
            adListAdapter = jp.co.imobile.sdkads.android.ImobileSdkAd.a(activity, getString(R.string.ad_listview_banner_sid), true, listAdapter, R.layout.cell_searchlist_advertisement);
            mListView.setAdapter(adListAdapter);
        } else {
            mListView.setAdapter(listAdapter);
        }

        // Both gestures start disabled; handleSearchResponse enables load more once results exist.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(refreshListener);
        mRefreshLayout.setOnLoadMoreListener(loadMoreListener);
    }

    private void setupSearchView() {
        mAutoSearchView.setQueryHint(this.activity.getString(R.string.input_keyword));

        mAutoSearchView.setIconifiedByDefault(false);

        LinearLayout searchLayout = mAutoSearchView.findViewById(R.id.search_edit_frame);
        searchLayout.setBackgroundColor(Color.WHITE);

        View bgView = mAutoSearchView.findViewById(R.id.search_plate);
        bgView.setBackgroundColor(Color.WHITE);

        // Searchable info for the activity's component is attached only when the search service is
        // available.
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            mAutoSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }

        // Binds the suggestion text column to the single title view in cell_prediction; the
        // adapter has no cursor until the first suggestions arrive.
        int[] uiIds = new int[]{R.id.cell_prediction_textview_title};
        String[] cols = new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1};
        CursorAdapter suggestionsAdapter = new SimpleCursorAdapter(
                activity,
                R.layout.cell_prediction,
                null,
                cols,
                uiIds,
                0);

        // Holds the current suggestion strings in the same order as the cursor rows, so a clicked
        // row position indexes straight into it.
        List<String> suggestions = new ArrayList<>();

        mAutoSearchView.setSuggestionsAdapter(suggestionsAdapter);

        mAutoSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Fills the box without submitting, then runs the search directly; returning true
                // marks the click as handled here.
                mAutoSearchView.setQuery(suggestions.get(position), false);
                mAutoSearchView.clearFocus();

                // Do the search
                performSearch();
                return true;
            }

        });

        mAutoSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView also carry out its default submit action.
                performSearch();
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String text) {
                // Suggestions are fetched only for two or more characters and while the network is
                // available; shorter input leaves the last suggestions in place.
                if (text.length() > 1 && NetworkUtils.isNetworkAvailable(activity)) {
                    // restartLoader with the fixed id 4 replaces any earlier suggestion loader,
                    // and each new callback object captures this text; forceLoad then starts it at
                    // once.
                    getLoaderManager().restartLoader(4, null, new LoaderManager.LoaderCallbacks<List<String>>() {
                        @Override
                        public Loader<List<String>> onCreateLoader(int id, Bundle args) {
                            return new RemoteListLoader(activity, text);
                        }

                        @Override
                        public void onLoadFinished(Loader<List<String>> loader, List<String> data) {

                            // A null result keeps the previous suggestions and cursor.
                            if (data == null) return;

                            suggestions.clear();
                            suggestions.addAll(data);

                            // Convert the suggestions to a cursor for the adapter
                            final String[] from = new String[]{"_id", SearchManager.SUGGEST_COLUMN_TEXT_1};
                            // CursorAdapter needs an _id column, so each row gets its index as the
                            // id next to the suggestion text.
                            final MatrixCursor cursor = new MatrixCursor(from);
                            // Example: three suggestions give end 2 and rows with ids 0, 1 and 2
                            // in list order.
                            int end = data.size() - 1;
                            for (int i = 0; i <= end; i++) {
                                String[] temp = new String[]{Integer.toString(i), data.get(i)};
                                cursor.addRow(temp);
                            }

                            suggestionsAdapter.swapCursor(cursor);
                        }

                        @Override
                        public void onLoaderReset(Loader<List<String>> loader) {
                            // A reset empties the list that the click handler indexes into.
                            suggestions.clear();
                            suggestions.addAll(java.util.Collections.<String>emptyList());
                        }

                    }).forceLoad();
                    return true;
                }

                return false;
            }
        });

    }

    /**
     * Reads and trims the query, and does nothing for blank input. Otherwise it hides the
     * keyboard, drops all paging state and rows, removes the banner and shows the spinner before
     * requesting the first page.
     */
    private void performSearch() {
        query = mAutoSearchView.getQuery().toString().trim();
        if (query.length() > 0) {
            mAutoSearchView.clearFocus();
            appUtils.hideKeyboardForActivity(activity);
            pageNumber = 0;
            totalResults = 0;
            pageToken = null;
            videoList.clear();
            listAdapter.notifyDataSetChanged();

            // The banner is paused and destroyed only when banner ads are enabled, but it is
            // hidden in every case and stays hidden until loadBannerAd runs again.
            if (videoManager.isBannerAdEnabled()) {
                mRectangleBannerAdView.pause();
                mRectangleBannerAdView.destroy();
            }
            mRectangleBannerAdView.setVisibility(View.GONE);

            mLoadingProgressbar.setVisibility(View.VISIBLE);
            requestSearch();
        }
    }

    /**
     * With ad rows in the list, the row position comes from findVideoIndex rather than
     * selectedPosition. In both cases the header count is added, so the position counts from the
     * top of the ListView.
     */
    private void downloadSelected() {
        Song song = videoList.get(selectedPosition);
        if (adListAdapter != null) {
            int findPosition = videoManager.findVideoIndex(song.video_id, videoList, adListAdapter);
            videoManager.beginDownload(song, null, mListView, findPosition + mListView.getHeaderViewsCount());
        } else
            videoManager.beginDownload(song, null, mListView, selectedPosition + mListView.getHeaderViewsCount());
    }

    private void cancelDownload() {
        Song song = videoList.get(selectedPosition);
        if (adListAdapter != null) {
            int findPosition = videoManager.findVideoIndex(song.video_id, videoList, adListAdapter);
            videoManager.cancelDownload(song, null, mListView, findPosition + mListView.getHeaderViewsCount());
        } else
            videoManager.cancelDownload(song, null, mListView, selectedPosition + mListView.getHeaderViewsCount());
        // Row states are re-read right after the cancel.
        refreshDownloadState();
    }

    private void openPlaylistPicker() {
        // The bounds check covers -1 after menu_close and a list that a new search cleared while
        // the sheet was open.
        if (selectedPosition > -1 && selectedPosition < videoList.size()) {
            Song song = videoList.get(selectedPosition);

            Bundle bundle = new Bundle();
            bundle.putParcelable("INTENT_KEY_DATA_OBJECT", song);
            bundle.putString("INTENT_KEY_FROM_ANYCLASS", MainActivity.class.getSimpleName());
            Intent playlistPickerIntent = new Intent(activity, PlayListActivity.class);
            playlistPickerIntent.putExtras(bundle);
            // Request code 102 comes back to onActivityResult, which only passes it to the
            // superclass.
            startActivityForResult(playlistPickerIntent, 102);
        }
    }

    private void addToFavorite() {
        if (selectedPosition > -1 && selectedPosition < videoList.size()) {
            videoManager.addToFavorite(videoList.get(selectedPosition), true);
        }
    }

    /**
     * Uses the ad-aware variant under the same flags that decided the attached adapter in
     * setupListView.
     */
    private void refreshDownloadState() {
        if (videoManager.isAdEnabled() && videoManager.isListAdEnabled())
            videoManager.refreshListStatusWithAd(videoList, mListView, adListAdapter);
        else
            videoManager.refreshListStatus(videoList, mListView, listAdapter);
    }

    /**
     * Builds a request for 20 results starting from pageToken, where null means the first page.
     * The answer goes to searchCallback or searchErrorListener.
     */
    private void requestSearch() {
        if (query != null && !query.isEmpty()) {
            // An earlier request still running is dropped, so its answer is not taken for this one.
            if (searchRequest != null) searchRequest.cancel();
            searchRequest = httpHelper.createSearchRequest(query, 20, pageToken, searchCallback, searchErrorListener);
        }
    }

    @Override
    protected void setupOptionsMenu() {
        super.setupOptionsMenu();
        // The action bar is set up each time the options menu is, after the base class's own
        // setup.
        setupActionBar();
    }

    /**
     * Shows and loads the rectangle banner when banner ads are enabled, otherwise hides it.
     */
    protected void loadBannerAd() {
        if (videoManager.isBannerAdEnabled()) {
            // Request for the rectangle banner
            final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

            mRectangleBannerAdView.setVisibility(View.VISIBLE);
            mRectangleBannerAdView.loadAd(adRequest);
            mRectangleBannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (mRectangleBannerAdView != null)
                        mRectangleBannerAdView.loadAd(adRequest);
                }
            });
        } else {
            mRectangleBannerAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, null);
    }

    @Override
    public void onPause() {
        if (mRectangleBannerAdView != null && videoManager.isBannerAdEnabled())
            mRectangleBannerAdView.pause();
        // Unregistered before super.onPause, pairing with the registration in onResume.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadStateReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Download state is re-read on resume because broadcasts are not received while the
        // fragment is paused.
        refreshDownloadState();

        if (mRectangleBannerAdView != null && videoManager.isBannerAdEnabled())
            mRectangleBannerAdView.resume();

        LocalBroadcastManager.getInstance(activity).registerReceiver(
                downloadStateReceiver,
                new IntentFilter("BROADCAST_CHANGED_DOWNLOADSTATE"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Views are initialised only after super.onViewCreated has run.
        initViews();
    }
}
