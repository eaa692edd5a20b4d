/*
 * Lets the user add the Song passed in the launching intent to one of their playlists, or create a
 * new playlist first. initialize runs its setup steps in a fixed order because later steps read
 * fields set by earlier ones: setupListeners needs mActionBarLeftLayout from setupActionBar, and
 * loadPlaylists needs mAdapter from setupRecyclerView. Tapping a row writes the song into t_video
 * for that playlist unless it is already there, then leaves through finishWithResult. Creating a
 * playlist hands two callbacks to videoManager; a name that reaches onTextEntered creates the
 * playlist and reloads mPlaylists, which the adapter shares.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.adapter.PlayListAdapter;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.component.DividerItemDecoration;
import com.obmetra.crazymusic.presentation.listener.AppReviewClickListener;
import com.obmetra.crazymusic.presentation.listener.DebouncedClickListener;
import com.obmetra.crazymusic.presentation.listener.ItemActionListener;
import com.obmetra.crazymusic.presentation.listener.ItemEventListener;
import com.obmetra.crazymusic.presentation.model2.PlaylistInfo;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

public class PlayListActivity extends BaseActivity
{
	/**
	 * Clicks on this row go to mAddClickListener, which starts playlist creation; the top row
	 * below only hides the keyboard through handleClick.
	 */
	@BindView(R.id.layout_make_playlist_layout_make)	LinearLayout m_llyMakePlayList;
	@BindView(R.id.layout_make_playlist_layout_top)		LinearLayout m_llyMakePlayListTop;
    @BindView(R.id.swipemenu_recyclerview)			    SwipeMenuRecyclerView mRecyclerView;
    @BindView(R.id.swipemenu_recyclerview_refreshlayout) SmartRefreshLayout mRefreshLayout;
	@BindView(R.id.activity_playlist_container)			CoordinatorLayout mTopContainer;
	@BindView(R.id.activity_playlist_toolbar)			Toolbar mToolbar;
	@BindView(R.id.app_bottom_banner_adview)			PublisherAdView mBottomBannerAdView;
	
    /**
     * Simple class name of the launching activity, read from the extras; setupActionBar and
     * navigateBack call equals on it, so the launching intent must supply it.
     */
    private String mFromClassName;
    /**
     * Song to add, taken from the intent extras; addVideoToPlaylist reads its id, title and three
     * thumbnail URLs.
     */
    private Song mVideo;
    private RelativeLayout mActionBarLeftLayout;
    
    private PlayListAdapter mAdapter;
    /**
     * The same list object is passed to the adapter by setItems, so row positions from
     * onItemSelected index straight into it.
     */
    private ArrayList<PlaylistInfo> mPlaylists = new ArrayList<PlaylistInfo>();
    
    // For listener
    private final ItemEventListener mAdapterListener = new ItemEventListener()
	{
        @Override
        public void onItemSelected(View view, int position) 
        {
        	hideKeyboard();
        	addVideoToPlaylist(position);
        }

		@Override
		public void onMoreClick(View view, int position) { }

		@Override
		public void onRemoveClick(View view, int position) { }
    };
    
    /**
     * Passed to videoManager together with mPlaylistNameCallback when the user asks to create a
     * playlist.
     */
    private final AppReviewClickListener mOpenMarketCallback	  = () -> openMarket();
    
    /**
     * Receives the name typed into the new-playlist dialog. Only onTextEntered creates a playlist;
     * the other callbacks close the keyboard or do nothing.
     */
    private final ItemActionListener mPlaylistNameCallback 	  = new ItemActionListener()
    {
		@Override
		public void onShown()
		{
		}

		@Override
		public void onClose(View view)
		{
			hideKeyboard();
		}

		@Override
		public void onTextEntered(View v, String name) 
		{
			hideKeyboard();
			onPlaylistCreated(name);
		}
    };
    
    private final View.OnClickListener mClickListener = view -> handleClick(view);
    
    /**
     * Reacts only to the make-playlist row; clicks from any other view are ignored.
     */
    private final DebouncedClickListener mAddClickListener = new DebouncedClickListener()
    {
		@Override
		public void onThrottledClick(View view) 
		{
			if (view.getId() == R.id.layout_make_playlist_layout_make)
			{
				hideKeyboard();
				createPlaylist();
			}
		}
    };
    
    /**
     * Registered in onResume and unregistered in onPause, so the action bar cover is refreshed
     * only while this screen is in the foreground.
     */
    private final BroadcastReceiver mPlaybackThumbReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			loadCover(coverImage);
 		}
    };
    
	/**
	 * The left action bar area leaves the screen, the cover image resumes the current video, and
	 * the top row only closes the keyboard.
	 */
	private void handleClick(View view)
	{
		switch(view.getId())
		{
		case R.id.actionbar_layout_left		: finishWithResult();				break;

		case R.id.actionbar_image_right:
			hideKeyboard();
			videoManager.resumeCurrentVideo();
			break;
			
		case R.id.layout_make_playlist_layout_top: hideKeyboard();				break;
		default:																break;
		}
	}
	
	/**
	 * Inserts mVideo into the chosen playlist only when no t_video row already pairs that playlist
	 * id with this video id. On success it shows a toast and finishes; a duplicate shows a toast
	 * and keeps the screen open. A null databaseHelper also takes the else branch.
	 */
	private void addVideoToPlaylist(int position)
	{
		PlaylistInfo item = mPlaylists.get(position);
		// Single quotes in the video id are doubled so it stays inside the SQL string literal; for
		// example an id a'b becomes a''b.
		String sql = "SELECT * FROM t_video WHERE f_playlist_id='" + item.user_playlist_id + "' AND f_vid='" + String.valueOf(mVideo.video_id).replace("'", "''") + "'";
		
		// Logged before the duplicate check, so the event is recorded on every tap, duplicates
		// included.
		userSyncManager.logMusicItem(mVideo.video_id, mVideo.title, "FAVORITE");
		if (databaseHelper != null && !databaseHelper.hasRows(sql))
		{
			ContentValues values = new ContentValues();
			values.put("f_title", mVideo.title);
			values.put("f_vid", mVideo.video_id);
			values.put("f_small_thumb", mVideo.small_thumb);
			values.put("f_medium_thumb", mVideo.medium_thumb);
			values.put("f_big_thumb", mVideo.big_thumb);
			values.put("f_playlist_id", item.user_playlist_id);
			// Example: a playlist with user_playlist_favorite 1 gets f_favorite 1 and the favorite
			// toast; any other value leaves f_favorite out of the insert and shows the playlist
			// toast.
			if (item.user_playlist_favorite == 1)
				values.put("f_favorite", 1);
			databaseHelper.insertRow("t_video", values);
			
			appUtils.showShortToast(getString(item.user_playlist_favorite == 1 ? R.string.success_addvideo_tofavorite : R.string.success_addvideo_toplaylist));
			
			finishWithResult();
		}
		else
			appUtils.showShortToast(getString(R.string.already_existin_playlist));
	}
	
	/**
	 * After a successful add, the list is reloaded and scrolled to its last row. Example: 5
	 * playlists and 0 header items gives position 4. If createPlaylist returns false, nothing
	 * changes.
	 */
	private void onPlaylistCreated(String playlist)
	{
		if (videoManager.createPlaylist(playlist))
		{
			loadPlaylists();
			mRecyclerView.scrollToPosition(mPlaylists.size() - mRecyclerView.getHeaderItemCount() - 1);
		}
	}
	
	/**
	 * Clicking anywhere on the custom action bar only hides the keyboard; leaving the screen goes
	 * through the left layout and handleClick.
	 */
	private void onBackClick(View v)
	{
		hideKeyboard();
	}
	
	private void initialize()
	{
		ButterKnife.bind(this);
		
		readIntentExtras();
		
		setupActionBar();
		
		setupRecyclerView();
		
		loadPlaylists();
		
		setupListeners();
		
		setupBannerAd();
	}
	
	/**
	 * Without extras both fields stay null.
	 */
	private void readIntentExtras()
	{
        Bundle extras = getIntent().getExtras();  
        if (extras != null)
        {
        	mFromClassName 	= extras.getString("INTENT_KEY_FROM_ANYCLASS");
	    	mVideo		 	= (Song) extras.getParcelable("INTENT_KEY_DATA_OBJECT");
        }
	}
	
	private void setupActionBar()
	{
		// Removes the toolbar's default start and end insets so the custom view can span its full
		// width.
		mToolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(mToolbar);
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			actionbar.setDisplayShowCustomEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);
			actionbar.setDisplayShowHomeEnabled(false);
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null)
			{
				// Inflated without a parent; its layout params come from the setCustomView call at
				// the end.
				View v = inflater.inflate(R.layout.layout_actionbar, null);
	            mActionBarLeftLayout 					= (RelativeLayout) v.findViewById(R.id.actionbar_layout_left);
				ImageView imageLeft						= (ImageView) v.findViewById(R.id.actionbar_image_left);
				coverImage						        = (ImageView) v.findViewById(R.id.actionbar_image_right);
				CustomTextView txtTitle						= (CustomTextView) v.findViewById(R.id.actionbar_txt_title);
				View spaceLeft 	= v.findViewById(R.id.actionbar_space_left2);
				
				// Show hidden contents
				spaceLeft.setVisibility(View.VISIBLE);
				mActionBarLeftLayout.setVisibility(View.VISIBLE);
				txtTitle.setVisibility(View.VISIBLE);

				// Initialize UI with translated label here
				imageLeft.setImageResource(R.drawable.ic_back);
				imageLeft.setColorFilter(Color.BLACK);
				txtTitle.setText(R.string.add_to_playlist);
				
				// The cover is hidden when launched from VideoPlayerActivity or when AppConfig2
				// turns it off; otherwise it shows the default cover and a click resumes the
				// current video.
				if (mFromClassName.equals(VideoPlayerActivity.class.getSimpleName()) || !AppConfig2.showActionbarImage)
					coverImage.setVisibility(View.GONE);
				else
				{
					coverImage.setVisibility(View.VISIBLE);
					coverImage.setBackgroundResource(R.drawable.ic_default_cover_medium);
					coverImage.setOnClickListener(mClickListener);
				}
				
				TypedValue tv = new TypedValue();
				// Sizes the icons from the theme's action bar height. Example: a height of 168 px
				// with dpToPx(10) returning 30 gives size 108, a 78 px back icon and a 108 px
				// cover.
				if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
				{
					int value = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
					if (value > 0)
					{
						int padding = appUtils.dpToPx(10);
						int size = value - (padding * 2);
						imageLeft.getLayoutParams().width = size - padding;
						imageLeft.getLayoutParams().height = size - padding;
						// Checked again here, so a disabled cover stays hidden even on the visible
						// branch above.
						if (AppConfig2.showActionbarImage)
						{
							coverImage.getLayoutParams().width = size;
							coverImage.getLayoutParams().height = size;
						}
						else
							coverImage.setVisibility(View.GONE);
					}
				}
				
				v.setOnClickListener(this::onBackClick);
				actionbar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
		}
	}

	private void setupRecyclerView()
	{
        // Pull-to-refresh and load-more are both turned off, so the refresh layout only wraps the
        // list.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
		
		mAdapter = new PlayListAdapter(this);
        mAdapter.setItemListener(mAdapterListener);
		mRecyclerView.setAdapter(mAdapter);
		
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, ContextCompat.getColor(this, R.color.color_listview_divider), 1.0f);
        mRecyclerView.addItemDecoration(itemDecoration);
    }
	
	/**
	 * Refills the shared list from videoManager and passes it to the adapter again.
	 */
	private void loadPlaylists()
	{
		mPlaylists.clear();
		mPlaylists.addAll(videoManager.getUserPlaylists());
		
		mAdapter.setItems(mPlaylists);
	}
	
	/**
	 * Must run after setupActionBar, which sets mActionBarLeftLayout.
	 */
	private void setupListeners()
	{
		mActionBarLeftLayout.setOnClickListener(mClickListener);
		m_llyMakePlayListTop.setOnClickListener(mClickListener);
        m_llyMakePlayList.setOnClickListener(mAddClickListener);
	}
	
	/**
	 * The banner stays hidden until onAdLoaded. Each load failure requests again with the same
	 * request.
	 */
	private void setupBannerAd()
	{
		mBottomBannerAdView.setVisibility(View.GONE);
		if (videoManager.isBottomBannerAdEnabled())
		{
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			// Start loading the ad in the background.
			mBottomBannerAdView.loadAd(adRequest);
			mBottomBannerAdView.setAdListener(new AdListener()
			{
				@Override
				public void onAdFailedToLoad(int errorCode) 
				{
					super.onAdFailedToLoad(errorCode);
					if (mBottomBannerAdView != null)
						mBottomBannerAdView.loadAd(adRequest);
				}
				
				@Override
				public void onAdLoaded()
				{
					mBottomBannerAdView.setVisibility(View.VISIBLE);
					// Bottom padding keeps the last row clear of the banner; 56 dp is 168 px at a
					// density of 3.
					int scale = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
					mRecyclerView.setPadding(0, 0, 0, scale);
				}
			});
		}
	}
	
	/**
	 * Both callbacks go to videoManager, which decides whether the review path or the name dialog
	 * comes first.
	 */
	private void createPlaylist()
	{
		hideKeyboard();
		videoManager.onAddPlaylistRequested(mOpenMarketCallback, mPlaylistNameCallback);
	}
	
	/**
	 * Opens AppConfig2.reviewUrl when it is set and does not contain "itunes", otherwise the
	 * market page for this package. Request code 101 is handled in onActivityResult.
	 */
	private void openMarket()
	{
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		
		// Start activity
		startActivityForResult(AppConfig2.reviewUrl != null && !AppConfig2.reviewUrl.contains("itunes") ? new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig2.reviewUrl)) : goToMarket, 101);
	}
	
	/**
	 * Does nothing when launched from VideoPlayerActivity. For the other known callers,
	 * REORDER_TO_FRONT brings an existing instance forward rather than stacking a new one.
	 */
	private void navigateBack()
	{
		if (!mFromClassName.equals(VideoPlayerActivity.class.getSimpleName()))
		{
			Intent intent = new Intent();
			if (mFromClassName.equals(MainActivity.class.getSimpleName()))
				intent.setClass(this, MainActivity.class);
			else if (mFromClassName.equals(RVideoListActivity.class.getSimpleName()))
				intent.setClass(this, RVideoListActivity.class);
			else if (mFromClassName.equals(LVideoListActivity.class.getSimpleName()))
				intent.setClass(this, LVideoListActivity.class);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}
	
	private void finishWithResult()
	{
		hideKeyboard();
		navigateBack();
        finish();
	}
	
	private void hideKeyboard()
	{
		appUtils.hideKeyboard(this.getCurrentFocus());
	}
	
	/**
	 * Returning from the review page (request 101) records the review preference and opens the
	 * playlist-name dialog with empty text, so playlist creation continues.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 101)
		{
			preferences.putBoolean("PREF_KEY_APP_REVIEW", true);
			
			videoManager.showPlaylistNameDialog("", R.string.new_playlist_name, mPlaylistNameCallback);
		}
	}

	/**
	 * Set on the first back press so further presses while finishing do not call finishWithResult
	 * again.
	 */
	private boolean mExiting = false;
	@Override
	public void onBackPressed()
	{
		if (mExiting) return;
		mExiting = true;

		finishWithResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist);
		initialize();
	}

	@Override
	protected void onDestroy()
	{
        // The ad view is destroyed before super.onDestroy while the activity is still intact.
        if (mBottomBannerAdView != null)
        	mBottomBannerAdView.destroy();
        
        super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
        // Pauses only when the banner is enabled, matching the resume condition in onResume.
        if (mBottomBannerAdView != null && videoManager.isBottomBannerAdEnabled())
        	mBottomBannerAdView.pause();
		
        // unBind broadcast receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlaybackThumbReceiver);
		
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Refreshes the cover on every resume, because broadcasts sent while paused were not
		// received.
		loadCover(coverImage);
		
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlaybackThumbReceiver, new IntentFilter("BROADCAST_UPDATE_PLAYINGVIDEOTHUMBNAIL"));
		if (mBottomBannerAdView != null && videoManager.isBottomBannerAdEnabled())
			mBottomBannerAdView.resume();
	}
}
