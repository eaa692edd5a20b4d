/*
 * Runs the app's main screen: a toolbar with a custom view, a view pager whose page follows a
 * five-tab bottom bar, a bottom banner ad and an inline list ad. onCreate inflates the layout and
 * calls initialize, which binds the views first and then runs each setup step in a fixed order.
 * updateModeFlags must come before setupActionBar, because setupActionBar reads
 * AppConfig2.showActionbarImage. onResume and onPause pair up the thumbnail receiver and the
 * pausing or restarting of both ad kinds, and onDestroy frees the ads. Back opens an exit dialog,
 * and confirming it ends the whole process.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.igaworks.IgawCommon;
import com.liulishuo.filedownloader.FileDownloader;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.AppComponent;
import com.obmetra.crazymusic.presentation.adapter.MainPagerAdapter;
import com.obmetra.crazymusic.presentation.component.NonSwipeableViewPager;
import com.obmetra.crazymusic.settings.AppConfig2;

import java.util.ArrayList;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

public class MainActivity extends BaseActivity {
    @BindView(R.id.activity_main_toolbar) Toolbar            mToolbar;
    @BindView(R.id.activity_main_pager) NonSwipeableViewPager        mViewPager;
    @BindView(R.id.activity_main_bottombar) AHBottomNavigation mBottombarNavigation;
    @BindView(R.id.app_bottom_banner_adview) PublisherAdView mBottomBannerAdView;

    private MainPagerAdapter           adapter;
    /**
     * Tab positions are used directly as pager positions, so the order of addItem calls in
     * setupBottomBar must match the adapter's page order. Picking the current tab again does
     * nothing. Otherwise the old page's fragment gets onDeselected before the pager moves and the
     * new one gets onSelected after it. For example, going from tab 0 to tab 2 calls
     * getItem(0).onDeselected, then setCurrentItem(2), then getItem(2).onSelected. Returning true
     * in both cases lets the bar mark the tab as selected.
     */
    private AHBottomNavigation.OnTabSelectedListener tabSelectedListener = (position, wasSelected) -> {
        if (mViewPager.getCurrentItem() == position) {
            return true;
        }
        Fragment currentFragment = adapter.getItem(mViewPager.getCurrentItem());
        if (currentFragment instanceof TabSelectionListener) {
                ((TabSelectionListener) currentFragment).onDeselected();
        }

        mViewPager.setCurrentItem(position);

        currentFragment = adapter.getItem(position);
        if (currentFragment instanceof TabSelectionListener) {
                ((TabSelectionListener) currentFragment).onSelected();
        }
        return true;
    };


    /**
     * Reloads the toolbar cover image when the local thumbnail-update broadcast arrives; it is
     * registered only between onResume and onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            loadCover(coverImage);
        }
    };

//	-----------------------------------------------------------------------------------------------------

    public View getActionBarView()
    {
        // Looks the view up on each call instead of caching it; findViewById returns null when no
        // view with that id is in the hierarchy.
        return findViewById(R.id.actionbar_layout_top);
    }

    public AHBottomNavigation getBottomNavigation()
    {
        return mBottombarNavigation;
    }

    /**
     * 가이드창을 현시한다.
     */
    public void showGuideDialog()
    {
        // The flag is cleared right after show(), whatever the user then does, so the guide
        // appears at most once per time the flag is set to true. Dismissing the dialog or pressing
        // cancel does nothing; OK opens the stored URL.
        if (preferences.getBoolean("PREF_KEY_GUIDEAPP_SHOW"))
        {
            String url = preferences.getString("PREF_KEY_GUIDEAPP_URL");
            String topic = preferences.getString("PREF_KEY_GUIDEAPP_TITLE");
            String content = preferences.getString("PREF_KEY_GUIDEAPP_CONTENT");
            String ok = preferences.getString("PREF_KEY_GUIDEAPP_OK");
            String cancel = preferences.getString("PREF_KEY_GUIDEAPP_CANCEL");

            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(topic)
                    .setMessage(content)
                    .setNegativeButton(cancel, (dialog, which) -> onGuideCancelClick(dialog, which))
                    .setPositiveButton(ok, (dialog, which) -> {
                        openUrl(url, dialog, which);
                    })
                    .create()
                    .show();

            preferences.putBoolean("PREF_KEY_GUIDEAPP_SHOW", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so Back never closes the activity directly; the exit dialog decides
        // instead.
        showExitDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because the first step of initialize binds views from the
        // inflated layout.
        initialize();
    }

    @Override
    protected void onDestroy()
    {
        // Null check because ButterKnife only sets the field after initialize has run.
        if (mBottomBannerAdView != null) {
            mBottomBannerAdView.destroy();
        }

        // Same condition as in loadListBannerAd, so the SDK is torn down only when the inline spot
        // was registered.
        if (videoManager.isAdEnabled()
            && videoManager.isListAdEnabled())
        {
            ImobileSdkAd.activityDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause()
    {
        // Mirrors onResume: the banner is paused only under the same flag that resumes it.
        if (mBottomBannerAdView != null
            && videoManager.isBottomBannerAdEnabled())
        {
            mBottomBannerAdView.pause();
        }
        // Pairs with the register call in onResume; while paused, broadcasts are not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        if (videoManager.isAdEnabled()
            && videoManager.isListAdEnabled())
        {
            // Stops the list ad under the same conditions that start it in onResume.
            ImobileSdkAd.stop(getString(R.string.ad_listview_banner_sid));
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloads the cover on return, since any thumbnail broadcast sent while paused was missed.
        loadCover(coverImage);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("BROADCAST_UPDATE_PLAYINGVIDEOTHUMBNAIL"));

        if (mBottomBannerAdView != null
            && videoManager.isBottomBannerAdEnabled())
        {
            mBottomBannerAdView.resume();
        }

        // The isShowAd check avoids starting the list ad spot again while it is already showing.
        if (videoManager.isAdEnabled()
            && !ImobileSdkAd.isShowAd(getString(R.string.ad_listview_banner_sid))
            && videoManager.isListAdEnabled())
        {
            ImobileSdkAd.start(getString(R.string.ad_listview_banner_sid));
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    private void initialize()
    {
        // Binding comes first because every later step uses the bound fields.
        ButterKnife.bind(this);

        // Sets the AppConfig2 flags that setupActionBar and later screens read, so it has to run
        // first.
        updateModeFlags();
        // Registers the inline spot before anything else, so that onResume can start it.
        loadListBannerAd();
        setupActionBar();
        setupBottomBar();
        setupViewPager();
        setupBottomBannerAd();
        showGuideDialog();
        loadDownloadedVideos();
        checkVersionUpdate();
    }

    private void loadListBannerAd()
    {
        if (videoManager.isAdEnabled()
            && videoManager.isListAdEnabled())
        {
            ImobileSdkAd.registerSpotInline(
                    this,
                    context.getString(R.string.ad_listview_banner_pid),
                    context.getString(R.string.ad_listview_banner_mid),
                    context.getString(R.string.ad_listview_banner_sid));
            // Test mode is turned off explicitly, so live ads are requested.
            ImobileSdkAd.setTestMode(Boolean.valueOf(false));
        }
    }

    /**
     * 액션바설정을 진행한다.
     */
    private void setupActionBar()
    {
        // Zero insets let the custom view span the toolbar's full width.
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Inflated with no parent; its layout params are supplied later in setCustomView.
                View customView = inflater.inflate(R.layout.layout_actionbar, null);

                // 오른쪽 이미지
                coverImage = (ImageView) customView.findViewById(R.id.actionbar_image_right);
                // coverImage is the shared field that loadCover fills in onResume and in the
                // receiver, so it is set here even when it is hidden. With VIP or premium mode,
                // updateModeFlags made this false.
                if (AppConfig2.showActionbarImage) {
                    coverImage.setVisibility(View.VISIBLE);
                    coverImage.setOnClickListener(this::onActionbarImageClick);
                } else {
                    coverImage.setVisibility(View.GONE);
                }
                actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }
    }

    private void setupViewPager()
    {
        FragmentManager fm = getSupportFragmentManager();
        adapter = new MainPagerAdapter(fm);
        // With five pages this gives a limit of 4, which covers every other page from any
        // position.
        mViewPager.setOffscreenPageLimit(adapter.getCount() - 1); // this mean always keep all fragments in memory
        mViewPager.setAdapter(adapter);
    }

    private void setupBottomBar()
    {
        // Title resource 0 is used for every item because titles are hidden by
        // TitleState.ALWAYS_HIDE below.
        com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem tabRanking
            = new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(
                0,
         R.drawable.ic_bottombar_tab_ranking,
           R.color.color_bottombar_active);

        com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem tabCategory
                = new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(0, R.drawable.ic_bottombar_tab_category, R.color.color_bottombar_active);

        com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem tabSearch
                = new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(0, R.drawable.ic_bottombar_tab_search, R.color.color_bottombar_active);

        com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem tabPlaylist
                = new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(0, R.drawable.ic_bottombar_tab_playlist, R.color.color_bottombar_active);

        com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem tabSettings
                = new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(0, R.drawable.ic_bottombar_tab_setting, R.color.color_bottombar_active);

        mBottombarNavigation.addItem(tabRanking);
        mBottombarNavigation.addItem(tabCategory);
        mBottombarNavigation.addItem(tabSearch);
        mBottombarNavigation.addItem(tabPlaylist);
        mBottombarNavigation.addItem(tabSettings);

        mBottombarNavigation.setDefaultBackgroundColor(Color.WHITE);
        // Lets the bar slide off screen and back as content scrolls.
        mBottombarNavigation.setBehaviorTranslationEnabled(true);
        mBottombarNavigation.setAccentColor(ContextCompat.getColor(this, R.color.color_bottombar_active));
        mBottombarNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.color_bottombar_inactive));
        mBottombarNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);
        // Installed last, after the items exist, so callbacks only see valid positions.
        mBottombarNavigation.setOnTabSelectedListener(tabSelectedListener);
    }

    private void setupBottomBannerAd()
    {
        // Hidden from the start and shown only in onAdLoaded, so it stays hidden when the ad is
        // disabled or never loads.
        mBottomBannerAdView.setVisibility(View.GONE);
        if (videoManager.isBottomBannerAdEnabled())
        {
            final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mBottomBannerAdView.loadAd(adRequest);

            mBottomBannerAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    super.onAdFailedToLoad(errorCode);

                    if (mBottomBannerAdView != null) {
                        // Each failure requests again at once with the same request, with no delay
                        // or retry limit.
                        mBottomBannerAdView.loadAd(adRequest);
                    }
                }

                @Override
                public void onAdLoaded()
                {
                    mBottomBannerAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 업데이트를 검사한다.
     */
    private void checkVersionUpdate()
    {
        // 업데이트점을 현시하기 위한 값이 없으면 리턴
        if (AppConfig2.currentVersion == null || AppConfig2.updateInfo == null) {
            return;
        }

        // A blank configured version means there is nothing to compare, so no prompt is shown.
        if (AppConfig2.currentVersion.trim().isEmpty()) {
            return;
        }

        // A configured version of exactly "1.0.0" never prompts.
        if (AppConfig2.currentVersion.equals("1.0.0")) {
            return;
        }

        // Only equality is tested, so any difference prompts. For example, configured "2.1" and
        // installed "2.0" prompts, and so does configured "2.0" with installed "2.1".
        if (AppConfig2.currentVersion.equals(appUtils.getAppVersion())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.version_update_title));
        builder.setMessage(getString(R.string.version_update_description));
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.open_playstore, (dialog, which) -> openPlayStore(dialog, which));
        builder.setNegativeButton(R.string.close, (dialog, which) -> onUpdateCloseClick(dialog, which));
        builder.show();
    }

    private void loadDownloadedVideos()
    {
        // Cleared first, so the set is rebuilt from the database on every launch rather than added
        // to.
        AppConfig2.completedIds.clear();
        ArrayList<String> list = new ArrayList<>();

        // Selects rows that are neither favorites nor playlist entries and whose f_download is 6.
        String sql = "SELECT * FROM t_video WHERE f_favorite ISNULL AND f_playlist_id ISNULL AND (f_download=6) ORDER BY f_id";
        Cursor cursor = databaseHelper.query(sql);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String vid = cursor.getString(cursor.getColumnIndex("f_vid"));
                // A row whose file is on disk is recorded once in completedIds; a row with no file
                // is collected and reported to handleMissingVideos in a single call after the
                // loop, and only if there is at least one.
                if (appUtils.fileExists(videoManager.getVideoFile(vid)))
                {
                    if (!AppConfig2.completedIds.contains(vid))
                        AppConfig2.completedIds.add(vid);
                }
                else
                {
                    list.add(vid);
                }
            }
            cursor.close();
        }

        if (list.size() > 0) {
            videoManager.handleMissingVideos(list);
        }
    }

    private void showExitDialog()
    {
        IgawCommon.protectSessionTracking(this);

        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.app_exit))
                .setNegativeButton(R.string.cancel_katakana, (dialog, which) -> onExitCancelClick(dialog, which))
                .setPositiveButton(R.string.yes, (dialog, which) -> exitApplication(dialog, which))
                .create()
                .show();
    }

    private void updateModeFlags()
    {
        // VIP status or premium hides the tabs, the toolbar image and the ads. In the other branch
        // only the image and ad flags are reset, so the four tab flags keep whatever values they
        // already had.
        boolean isVip = userSyncManager.isVip();
        if (isVip || AppConfig2.premium) {
            AppConfig2.showRanking = false;
            AppConfig2.showCategory = false;
            AppConfig2.showSearch = false;
            AppConfig2.showPlaylist = false;
            AppConfig2.showActionbarImage = false;
            AppConfig2.hideAds = true;
        } else {
            AppConfig2.showActionbarImage = true;
            AppConfig2.hideAds = false;
        }
    }

//	-----------------------------------------------------------------------------------------------------

    private void onActionbarImageClick(View v)
    {
        // Tapping the toolbar cover resumes the current video.
        videoManager.resumeCurrentVideo();
    }

    private void openUrl(String url, DialogInterface dialog, int which)
    {
        appUtils.openUrl(url);
    }

    private static void onExitCancelClick(DialogInterface dialog, int which)
    {
        // Empty Body
    }

    private void exitApplication(DialogInterface dialog, int which)
    {
        // Downloads are paused and app components released before the process is killed, since
        // killProcess ends the app without further lifecycle callbacks.
        FileDownloader.getImpl().pauseAll();
        AppComponent.getInstance().release();

        finish();
        // finish alone would leave the process alive; this ends it at once.
        Process.killProcess(Process.myPid());
    }

    private static void onUpdateCloseClick(DialogInterface dialog, int which)
    {
        // Empty Body
    }

    private void openPlayStore(DialogInterface dialog, int which)
    {
        // Opens the store page for this app's own package name through a market: URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    private static void onGuideCancelClick(DialogInterface dialog, int which)
    {
        // Empty Body
    }

//	-----------------------------------------------------------------------------------------------------

    public interface TabSelectionListener {
        void onSelected();
        void onDeselected();
    }
}
