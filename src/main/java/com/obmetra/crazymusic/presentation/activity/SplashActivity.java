/*
 * Shows the splash screen while it prepares local data, signs in and then opens MainActivity.
 * Without a network it stops at a Snackbar whose action retries from the start. With a network,
 * videoManager prepares settings, the database, the favorite playlist and the cache, and
 * fetchGeoIp reports back through mNetworkCallback to checkConnection. userSyncManager.connect
 * answers through mConnectCallback and authenticate through mStartupCallback; these lead either to
 * startMainDelayed or to checkLocalData, which falls back to cached preferences. onDestroy clears
 * the shared helpers, and the later callbacks test userSyncManager for null so they stop once that
 * has happened.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.NetworkUtils;
import com.obmetra.crazymusic.presentation.listener.PlaybackListener;
import com.obmetra.crazymusic.presentation.listener.PlayerActionListener;
import com.obmetra.crazymusic.presentation.listener.ShowHideListener;
import com.obmetra.crazymusic.settings.AppConfig2;

/************************************************************
 SplashActivity shows the splash screen, then sends the user
 to MainActivity.
 ************************************************************/

public class SplashActivity extends BaseActivity
{
	@BindView(R.id.activity_splash_layout_topcontainer)		FrameLayout mTopContainer;
	
    /**
     * Delay in milliseconds before opening MainActivity; both shown callers set it to 0 before
     * calling startMainDelayed.
     */
    private long mSplashDelay = 3000;
    
    /**
     * When the connection is shown, the app is marked connected and authentication starts; when it
     * is hidden, startup falls back to cached data.
     */
    private ShowHideListener mConnectCallback = new ShowHideListener() {
		
		@Override
		public void onShow() {
			AppConfig2.connected = true;
			if (userSyncManager != null)
				userSyncManager.authenticate(mStartupCallback);
		}
		
		@Override
		public void onHide() {
			if (userSyncManager != null)
				checkLocalData();
		}
	};
    
    /**
     * Start and end of the geo lookup both lead to checkConnection, so startup continues whatever
     * the lookup does.
     */
    private PlaybackListener mNetworkCallback = new PlaybackListener() {
		
		@Override
		public void onStart() {
			checkConnection();
		}
		
		@Override
		public void onEnd(){
			checkConnection();
		}
	};
	
	/**
	 * onStop shows the authentication error, which has no action; onPause falls back to cached
	 * data; onPlay opens MainActivity at once.
	 */
	private PlayerActionListener mStartupCallback = new PlayerActionListener() {
		
		@Override
		public void onStop() {
			showAuthError();
		}
		
		@Override
		public void onPause() {
			if (userSyncManager != null)
				checkLocalData();
		}
		
		@Override
		public void onPlay() {
			mSplashDelay = 0;
			
			startMainDelayed();
		}
	};
    
	private void navigateToMain(Bundle bundle)
	{
		startActivityAndFinish(MainActivity.class, bundle);
	}
    
    /**
     * The server-error retry repeats only the connection step, not the data preparation in
     * initialize.
     */
    private void onConnectRetry(View view){
		
		checkConnection();
	}
    
    /**
     * The network retry runs initialize again from the top, view binding included.
     */
    private void onNetworkRetry(View view){
		
    	initialize();
	}
    
    /**
     * Static so it can serve as the Snackbar action by method reference; it ends the whole app
     * process.
     */
    private static void exitApp(View view) {
    	
    	// Get the id of this process
    	int pid = android.os.Process.myPid();
    	// Kill the process to close the application
    	android.os.Process.killProcess(pid);
    }
    
	private void initialize()
	{
		ButterKnife.bind(this);
		
	    // All data preparation and the geo lookup run only when a network is available.
	    if (NetworkUtils.isNetworkAvailable(this))
	    {
	    	videoManager.loadAppSettings();
	    	videoManager.prepareDatabase();
	    	videoManager.ensureFavoritePlaylist();
	    	videoManager.clearDownloadingVideos();
	    	videoManager.prepareCacheDirectory();
	    	
	    	videoManager.fetchGeoIp(mNetworkCallback);
	    }
	    else
	    	showNetworkError();
	}
    
    /**
     * Without Google Play services this returns after their error dialog. A missing helper, or any
     * exception, shows the runtime error with Quit.
     */
    private void checkConnection()
    {
    	try
		{
			if (appUtils != null)
			{
				// When Play services are not ready, this returns without an error Snackbar; a
				// result with request code 100 runs this method again.
				if (!appUtils.checkPlayServices())
					return;
				
				if (userSyncManager != null)
				{
					userSyncManager.connect(mConnectCallback);
					return;
				}
			}
			showRuntimeError();
		} catch (Exception ex)
		{
			showRuntimeError();
		}
    }
    
    private void showRuntimeError()
	{
		// Each Snackbar is attached to the first child of the content view.
		Snackbar snackbar = Snackbar.make(
                (ViewGroup)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), 
                getString(R.string.connect_runtime_error), 
               Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.color_bottombar_active));
        snackbar.setAction(getString(R.string.quit), SplashActivity::exitApp);
        snackbar.show();
	}
    
    private void showNetworkError() 
	{
        Snackbar snackbar = Snackbar.make(
                (ViewGroup)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), 
                getString(R.string.connect_network_failure), 
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.color_bottombar_active));
        snackbar.setAction(getString(R.string.retry), view -> this.onNetworkRetry(view));
        snackbar.show();
	}
	private void showServerError() 
	{
        Snackbar snackbar = Snackbar.make(
                (ViewGroup)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), 
                getString(R.string.connect_server_failure), 
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.color_bottombar_active));
        snackbar.setAction(getString(R.string.retry), view -> this.onConnectRetry(view));
        snackbar.show();
	}
	
	private void showAuthError()
	{
        Snackbar snackbar = Snackbar.make(
                (ViewGroup)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), 
                getString(R.string.authentication_fail), 
                Snackbar.LENGTH_INDEFINITE);
        // Has no action, so the user cannot retry from this error.
        snackbar.show();
	}
	
	private void checkLocalData()
	{
		// Cached data is used only when both the common and the user data flags are set; otherwise
		// the server error with retry is shown.
		boolean commonFlag 	= preferences.getBoolean("PREF_KEY_COMMONDATA_EXIST");
		
		boolean userFlag 	= preferences.getBoolean("PREF_KEY_USERDATA_EXIST");
		
		if (commonFlag && userFlag)
		{
			settings.loadFromPrefs();
			settings.loadUserPrefs();
        	
        	mSplashDelay = 0;
        	
			startMainDelayed();
		}
		else
		{
			showServerError();
		}
	}
	
	/**
	 * Does nothing once userSyncManager has been cleared in onDestroy.
	 */
	private void startMainDelayed()
	{
		if (userSyncManager != null)
		{
	        final Bundle bundle = new Bundle();
	        
	        // navigate to main activity after the splash delay
	        final Handler handler = new Handler();
	        if (mSplashDelay > 0)
				handler.postDelayed(() -> this.navigateToMain(bundle), mSplashDelay);
	        else
				startActivityAndFinish(MainActivity.class, bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 100 repeats the connection check after the user returns.
		if (requestCode == 100)
			checkConnection();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initialize();
	}

	/**
	 * Clearing the helpers and callbacks makes pending callbacks find userSyncManager null and
	 * skip navigation.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mTopContainer.removeAllViewsInLayout();
		
		preferences = null;
		videoManager = null;
		userSyncManager = null;
		appUtils = null;
		videoManager = null;
		databaseHelper = null;
		
		mStartupCallback = null;
		mConnectCallback = null;
	}
}
