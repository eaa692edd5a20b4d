/*
 * Plays a list of Song videos handed over in an intent bundle, with a title, a thumbnail, favorite
 * and download buttons, a seek bar, a volume bar mirrored from the music stream, a repeat-mode
 * button, and banner and interstitial ads. Loading is delegated to BackgroundAudioService:
 * startPlayback starts and binds it with the list and position, the connection registers this
 * activity as its PlaybackCallback, and the callback methods move currentIndex, refresh the title
 * and heart, and feed paths into the VideoView. Player events, button clicks and local broadcasts
 * funnel into pausePlayback and resumePlayback, which act only in particular integer player
 * states. State lives in videoList, currentIndex and currentVideo, plus static AppConfig and
 * AppConfig2 fields. onCreate must bind the views and read the bundle before anything else touches
 * them.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.obmetra.crazymusic.BackgroundAudioService;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.AppComponent;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.component.VideoView;
import com.obmetra.crazymusic.presentation.dialog.PlayingVideoListDialog;
import com.obmetra.crazymusic.presentation.listener.OnIndexSelectedListener;
import com.obmetra.crazymusic.presentation.listener.PlaybackCallback;
import com.obmetra.crazymusic.presentation.model2.MediaType;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.settings.AppEnums;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

/**
 * Implements PlaybackCallback so that, once bound, BackgroundAudioService can call onIndexChanged,
 * onVideoReady, onLoadStarted, onLoadFailed, resumePlayback, pausePlayback, playNextItem and
 * playPreviousItem on this activity.
 */
public class VideoPlayerActivity extends BaseActivity implements PlaybackCallback {

    /**
     * Installed as the support action bar in setupActionBar, which replaces its title with an
     * inflated custom view.
     */
    @BindView(R.id.activity_videoplayer_layout_toolbar)
    Toolbar mToolbar;

    /**
     * These are not bound by ButterKnife; they come from the custom action bar layout inflated in
     * setupActionBar. They stay null until that runs, so bindClickListeners must come after it.
     */
    private RelativeLayout actionBarLeftLayout;
    private ImageView actionBarLeftImage;
    private ImageView actionBarRightImage;

    /**
     * Touched only in onDestroy, where its children are removed.
     */
    @BindView(R.id.activity_videoplayer_linearlayout_container)
    CoordinatorLayout mTopContainer;

    /**
     * Holds the video at an aspect ratio of 2 in fullscreen and 1.78 otherwise, as set by
     * applyFullscreenLayout.
     */
    @BindView(R.id.activity_videoplayer_radiolayout_videoview)
    RatioRelativeLayout m_rlyVideoPlayer;

    @BindView(R.id.activity_videoplayer_videoview)
    VideoView mVideoView;

    @BindView(R.id.activity_videoplayer_textview_title)
    CustomTextView m_tvVideoTitle;

    @BindView(R.id.activity_videoplayer_layout_downloadandlike)
    LinearLayout m_llyDownloadAndLike;

    @BindView(R.id.activity_videoplayer_imageview_download)
    ImageView m_ivDownload;

    @BindView(R.id.activity_videoplayer_imageview_favorite)
    ImageView m_ivFavorite;

    /**
     * Loading overlay. startPlayback and onLoadStarted show it; onPrepared, onVideoReady and
     * onLoadFailed hide it.
     */
    @BindView(R.id.activity_videoplayer_layout_air)
    RelativeLayout mLoadingProgressbar;

    @BindView(R.id.activity_videoplayer_layout_playseekbar)
    LinearLayout m_llyPlaySeekbar;

    /**
     * Handed to the VideoView through setFullscreenWidgets together with the two time views;
     * initViews sets its max to 100.
     */
    @BindView(R.id.activity_videoplayer_seekbar_play)
    SeekBar m_skbPlay;

    @BindView(R.id.activity_videoplayer_textview_playtime)
    TextView m_tvPlayTime;

    @BindView(R.id.activity_videoplayer_textview_durationtime)
    TextView m_tvDurationTime;

    @BindView(R.id.activity_videoplayer_layout_playcontroller)
    LinearLayout m_llyPlayController;

    @BindView(R.id.activity_videoplayer_imageview_playlist)
    ImageView m_ivPlayList;

    @BindView(R.id.activity_videoplayer_imageview_backward)
    ImageView m_ivBackWard;

    @BindView(R.id.activity_videoplayer_imageview_play)
    ImageView m_ivPlay;

    @BindView(R.id.activity_videoplayer_imageview_forward)
    ImageView m_ivForward;

    @BindView(R.id.activity_videoplayer_imageview_playtype)
    ImageView m_ivPlayType;

    @BindView(R.id.activity_videoplayer_layout_volumecontroller)
    LinearLayout m_llyVolumeController;

    /**
     * Its max is the music stream's maximum index and its progress mirrors currentVolume; see
     * syncVolumeState.
     */
    @BindView(R.id.activity_videoplayer_seekbar_volume)
    SeekBar m_skbVolume;

    @BindView(R.id.activity_videoplayer_banner_adview)
    PublisherAdView mBottomBannerAdView;

    /**
     * Created disabled in initViews and disabled again before each track change.
     * fullscreenClickListener and onBackPressed read getScreenType() == 0 as fullscreen.
     */
    private OrientationUtils orientationUtils;

    // audio
    private AudioManager audioManager = null;
    /**
     * Null until serviceConnection connects and again after onDestroy, so each use in this class
     * checks it first.
     */
    private BackgroundAudioService audioService;
    /**
     * Kept so onDestroy can stop the service with the same intent that started it.
     */
    private Intent serviceIntent;

    /**
     * Replaced in initViews by the bundle's list, which is null if the bundle lacks that key.
     * Shuffle mode reorders it in place, and onDestroy clears and nulls it.
     */
    private ArrayList<Song> videoList = new ArrayList<>();
    private Song currentVideo;
    /**
     * Stays -1 until the bundle supplies an index. After that the service callbacks and
     * selectVideo move it, and playNextItem and playPreviousItem wrap it at both ends.
     */
    private int currentIndex = -1;
    /**
     * Simple class name of the opener. navigateBackToSource compares it to pick the screen that
     * Back returns to, and onNewIntent overwrites it.
     */
    private String sourceClassName;
    /**
     * True between onResume and onPause. When it is false and background play is off, the prepare
     * callbacks pause a newly prepared video.
     */
    private boolean isResumed = false;
    /**
     * Last path passed to onVideoReady. onPlaybackCompleted checks it for a local file, and
     * downloadVideo hands it on as the pending URL.
     */
    private String videoPath;
    private final int defaultMode = 1;

    /**
     * Flips the favorite membership of currentVideo by video_id and redraws the heart;
     * currentVideo must be non-null.
     */
    private void toggleFavorite() {
        if (videoManager.isFavoriteVideo(currentVideo.video_id))
            videoManager.removeFromFavoritePlaylist(currentVideo.video_id);
        else
            videoManager.addToFavorite(currentVideo, false);

        updateFavoriteIcon();
    }

    /**
     * States 1, 2, 3 and 7 count as playing. togglePlayPause, showPlaylistDialog and onPause base
     * their choices on this.
     */
    private boolean isVideoPlaying() {
        int state = mVideoView.getCurrentState();

        return state == 2 || state == 1
                || state == 3 || state == 7;
    }

    private void togglePlayPause() {
        if (isVideoPlaying())
            pausePlayback();
        else
            resumePlayback();
    }

    /**
     * Player library callbacks, registered in initViews and detached in onDestroy before the field
     * is nulled.
     */
    private VideoAllCallBack videoCallback = new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack(){
        @Override
        public void onAutoComplete(String url, Object... objects) {
            // Completion goes through the repeat-mode logic in onPlaybackCompleted rather than
            // simply stopping.
            onPlaybackCompleted();
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            // On a player error the button shows pause and, if the service is bound, it gets
            // forceLowQuality followed by play.
            m_ivPlay.setBackgroundResource(R.drawable.ic_pause);
            if(audioService != null) {
                audioService.forceLowQuality();
                audioService.play();
            }
        }

        @Override
        public void onClickStartError(String url, Object... objects) {
            super.onClickStartError(url, objects);
        }

        @Override
        public void onClickResume(String url, Object... objects) {
            m_ivPlay.setBackgroundResource(R.drawable.ic_pause);
        }

        @Override
        public void onClickStop(String url, Object... objects) {
            super.onClickStop(url, objects);

            m_ivPlay.setBackgroundResource(R.drawable.ic_play);
        }

        @Override
        public void onPrepared(String url, Object... objects) {
            super.onPrepared(url, objects);

            // Without this check, a video that finishes preparing while the activity is not in
            // front would start playing. With background play enabled it is allowed to continue,
            // and the overlay is hidden either way.
            if(!isResumed && !videoManager.isBackgroundPlayEnabled()) {
                pausePlayback();
                mVideoView.onVideoPause();
                m_ivPlay.setBackgroundResource(R.drawable.ic_play);
            }

            mLoadingProgressbar.setVisibility(View.GONE);
        }

        @Override
        public void onClickStartIcon(String url, Object... objects) {
            // In state 7 the start icon also asks the service to play, as resumePlayback does for
            // that state.
            if(mVideoView.getCurrentState() == 7 && audioService != null)
                audioService.play();
        }

        @Override
        public void a() {
            // Keeps the base behaviour and then shows the play icon.
            super.a();

            m_ivPlay.setBackgroundResource(R.drawable.ic_play);
        }

        @Override
        public void onStartPrepared(String url, Object... objects) {
            super.onStartPrepared(url, objects);

            // Applies the same foreground check as onPrepared, at the moment preparation begins.
            if(!isResumed && !videoManager.isBackgroundPlayEnabled()) {
                pausePlayback();
                mVideoView.onVideoPause();
                m_ivPlay.setBackgroundResource(R.drawable.ic_play);
            }
        }

        @Override
        public void a(SeekBar bar, int progress, boolean fromUser) {
            super.a(bar, progress, fromUser);
        }

        @Override
        public void onTouchScreenSeekVolume(String url, Object... objects) {
            super.onTouchScreenSeekVolume(url, objects);

            // A swipe on the video changes the system volume, so the stream level is read back
            // into currentVolume and the volume bar.
            syncVolumeState();
        }
    };

    /**
     * Toggles orientation through orientationUtils, then reads the resulting screen type to lay
     * out the page. A rotation also reaches onConfigurationChanged, which applies the same layout.
     */
    private View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (orientationUtils != null)
                orientationUtils.resolveByClick();

            // With no orientationUtils the page falls back to the normal layout.
            boolean isFullscreen = orientationUtils != null && orientationUtils.getScreenType() == 0;

            applyFullscreenLayout(isFullscreen);
        }
    };

    /**
     * Last known music-stream index, written by syncVolumeState, the volume bar listener and
     * onKeyDown. The key handlers step it by one and clamp it to 0 and the stream maximum.
     */
    private int currentVolume = 0;
    /**
     * On connect, the binder is cast to BackgroundAudioService.LocalBinder, so the service has to
     * run in this process; the activity then registers itself as the playback listener. A
     * disconnect leaves audioService as it was.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            BackgroundAudioService.LocalBinder binder = (BackgroundAudioService.LocalBinder) service;
            audioService = binder.getService();
            audioService.setPlaybackListener(VideoPlayerActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Attached to the volume bar in bindClickListeners.
     */
    private final SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only a drag writes the stream volume. setProgress from syncVolumeState and the key
            // handlers only mirrors a level the system has set. A flags value of 0 shows no system
            // volume UI.
            currentVolume = progress;

            if (audioManager != null && fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }
    };

    /**
     * Draws the icon for AppConfig2.repeatMode. In shuffle mode it also shuffles videoList in
     * place and calls selectVideo with the song that was current, so currentIndex follows that
     * song to its new slot and a bound service receives the new order. Example: [A, B, C] with
     * index 1 shuffles to [C, A, B]; B is found at 2, so currentIndex becomes 2. With currentIndex
     * -1, the get throws after the icon is set, and the catch skips the shuffle.
     */
    private void updatePlayTypeIcon() {
        try {
            if (videoList != null) {
                if (AppConfig2.repeatMode == AppEnums.RepeatMode.SHUFFLE.ordinal()) {
                    m_ivPlayType.setBackgroundResource(R.drawable.ic_shuffle);
                    Song video = videoList.get(currentIndex);
                    Collections.shuffle(videoList);
                    selectVideo(video);
                } else if (AppConfig2.repeatMode == AppEnums.RepeatMode.ALL_REPEAT.ordinal())
                    m_ivPlayType.setBackgroundResource(R.drawable.ic_all_repeat);
                else if (AppConfig2.repeatMode == AppEnums.RepeatMode.ONE_REPEAT.ordinal())
                    m_ivPlayType.setBackgroundResource(R.drawable.ic_one_repeat);
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * Cycles ALL_REPEAT, ONE_REPEAT, SHUFFLE and back to ALL_REPEAT; any other stored value is
     * left as it is. Entering SHUFFLE reshuffles the list through updatePlayTypeIcon.
     */
    private void switchPlayType() {
        if (AppConfig2.repeatMode == AppEnums.RepeatMode.ALL_REPEAT.ordinal())
            AppConfig2.repeatMode = AppEnums.RepeatMode.ONE_REPEAT.ordinal();
        else if (AppConfig2.repeatMode == AppEnums.RepeatMode.ONE_REPEAT.ordinal())
            AppConfig2.repeatMode = AppEnums.RepeatMode.SHUFFLE.ordinal();
        else if (AppConfig2.repeatMode == AppEnums.RepeatMode.SHUFFLE.ordinal())
            AppConfig2.repeatMode = AppEnums.RepeatMode.ALL_REPEAT.ordinal();

        updatePlayTypeIcon();
    }

    /**
     * Tears down the current player first so the old stream stops, then lets the service choose
     * the next item. currentIndex is not moved here; it changes when a callback such as
     * playNextItem or onIndexChanged runs.
     */
    private void playNextVideo() {
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos();
        mVideoView.getCurrentPlayer().release();
        mVideoView.onVideoReset();
        if(orientationUtils != null)
            orientationUtils.setEnable(false);

        if(audioService != null)
            audioService.playNext();
    }

    /**
     * Same teardown as playNextVideo, followed by the service's playPrevious.
     */
    private void playPreviousVideo() {
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos();
        mVideoView.getCurrentPlayer().release();
        mVideoView.onVideoReset();
        if(orientationUtils != null)
            orientationUtils.setEnable(false);

        if(audioService != null)
            audioService.playPrevious();
    }

    /**
     * Last dialog created. pausePlayback, resumePlayback, playNextItem and playPreviousItem update
     * its playing row while it is showing.
     */
    PlayingVideoListDialog playlistDialog;
    /**
     * Builds a fresh dialog on each call and fills it with the list, the current index and the
     * playing flag. Row picks go to playFromIndex, and any exception is printed.
     */
    private void showPlaylistDialog() {
        try {
            if (playlistDialog != null) {
                playlistDialog = null;
            }
            playlistDialog = new PlayingVideoListDialog(VideoPlayerActivity.this);
            playlistDialog.show();
            playlistDialog.setPlaylist(videoList, currentIndex, isVideoPlaying());
            playlistDialog.setListener(playlistItemListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the system Back key and the home item through onBackPressed.
     */
    private void goBack() {
        onBackPressed();
    }

    /**
     * Brings the opening screen forward instead of finishing, so this activity is not finished and
     * its player can keep running behind. Only MainActivity, RVideoListActivity and
     * LVideoListActivity are matched.
     */
    private void navigateBackToSource() {
        try {
            Intent intent = new Intent();
            // A null sourceClassName throws on equals, and an unknown one leaves the intent with
            // no activity, so startActivity throws. Both land in the catch, where Back closes the
            // player as it does by default.
            if (sourceClassName.equals(MainActivity.class.getSimpleName()))
                intent.setClass(this, MainActivity.class);
            else if (sourceClassName.equals(RVideoListActivity.class.getSimpleName()))
                intent.setClass(this, RVideoListActivity.class);
            else if (sourceClassName.equals(LVideoListActivity.class.getSimpleName()))
                intent.setClass(this, LVideoListActivity.class);

            // REORDER_TO_FRONT moves an existing instance of the target to the top rather than
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            super.onBackPressed();
        }
    }

    // confirm tweet prompt
    private void confirmTweetPrompt(DialogInterface dialog, int which) {
        videoManager.shareToTwitter();
    }

    /**
     * Single dispatcher for buttonClickListener, chosen by view id; an id that is not listed does
     * nothing. The action bar's right icon opens the in-page queue dialog, while the player's
     * playlist button opens PlayListActivity.
     */
    private void onActionClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_layout_left:
                onBackPressed();
                break;
            case R.id.actionbar_image_right:
                showPlaylistDialog();
                break;

            case R.id.activity_videoplayer_imageview_download:
                downloadVideo();
                break;
            case R.id.activity_videoplayer_imageview_favorite:
                toggleFavorite();
                break;
            case R.id.activity_videoplayer_imageview_playlist:
                openPlayList();
                break;
            case R.id.activity_videoplayer_imageview_backward:
                playPreviousVideo();
                break;
            case R.id.activity_videoplayer_imageview_play:
                togglePlayPause();
                break;
            case R.id.activity_videoplayer_imageview_forward:
                playNextVideo();
                break;
            case R.id.activity_videoplayer_imageview_playtype:
                switchPlayType();
                break;
        }
    }

    /**
     * Row picks in the queue dialog arrive here as an index and go to playFromIndex.
     */
    private OnIndexSelectedListener playlistItemListener = this::playFromIndex;

    /**
     * Finds item by video_id with a linear scan and stores its position; if it is absent,
     * currentIndex keeps its old value. The list and index are then pushed to the service when one
     * is bound. A null item or id throws, and the exception is swallowed.
     */
    private void selectVideo(Song item) {
        try {
            if (videoList != null) {
                int count = videoList.size();
                for (int i = 0; i < count; i++) {
                    if (item.video_id.equals(videoList.get(i).video_id)) {
                        currentIndex = i;
                        break;
                    }
                }

                if (audioService != null) {
                    audioService.setPlaylist(videoList, currentIndex);
                }
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * Fullscreen hides the action bar, pauses and hides the banner, widens the player to ratio 2,
     * and hides the title and the four control rows. The normal layout reverses that at ratio
     * 1.78, re-reads the volume before the bar reappears, and brings the banner back only when ads
     * are enabled. Both paths end by handing the mode and the page's seek bar and time views to
     * the VideoView.
     */
    private void applyFullscreenLayout(boolean isFullscreen) {
        if (isFullscreen) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            mBottomBannerAdView.pause();
            mBottomBannerAdView.setVisibility(View.GONE);
            m_rlyVideoPlayer.setAspectRatio(2f);

            m_tvVideoTitle.setVisibility(View.GONE);
            m_llyDownloadAndLike.setVisibility(View.GONE);
            m_llyPlaySeekbar.setVisibility(View.GONE);
            m_llyPlayController.setVisibility(View.GONE);
            m_llyVolumeController.setVisibility(View.GONE);
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }

            syncVolumeState();

            m_rlyVideoPlayer.setAspectRatio(1.78f);

            m_tvVideoTitle.setVisibility(View.VISIBLE);
            m_llyDownloadAndLike.setVisibility(View.VISIBLE);
            m_llyPlaySeekbar.setVisibility(View.VISIBLE);
            m_llyPlayController.setVisibility(View.VISIBLE);
            m_llyVolumeController.setVisibility(View.VISIBLE);

            if(mBottomBannerAdView != null && videoManager.isAdEnabled()) {
                mBottomBannerAdView.setVisibility(View.VISIBLE);
                mBottomBannerAdView.resume();
            }
        }

        mVideoView.setFullscreenWidgets(isFullscreen, m_skbPlay, m_tvPlayTime, m_tvDurationTime);
    }

    /**
     * Same teardown as playNextVideo, then asks the service to play the chosen index. The new
     * index reaches currentIndex through the callbacks.
     */
    private void playFromIndex(int videoIndex) {
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos();
        mVideoView.getCurrentPlayer().release();
        mVideoView.onVideoReset();
        if(orientationUtils != null)
            orientationUtils.setEnable(false);

        if(audioService != null)
            audioService.playAt(videoIndex);
    }

    // ignore the dialog input
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * One listener shared by the buttons wired in bindClickListeners.
     */
    private final View.OnClickListener buttonClickListener = this::onActionClick;

    /**
     * The player's own back button goes through onBackPressed, so it leaves fullscreen first and
     * respects exitPending.
     */
    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Shows an interstitial only when fullscreen ads are enabled, preferences and appUtils are
     * present, and a stored tweet date exists that differs from today's date in yyyy-MM-dd form. A
     * missing date skips the ad, as does a date equal to today.
     */
    private void showFullscreenAd() {
        if (videoManager.isFullscreenAdEnabled()) {
            if (preferences == null)
                return;

            if (appUtils == null)
                return;

            final String tweetDate = preferences.getString("PREF_KEY_TWEET_DATE");
            String nowDate = appUtils.formatNow("yyyy-MM-dd");

            if (tweetDate != null) {
                if (!nowDate.equals(tweetDate)) {
                    // Create the adRequest
                    final PublisherAdRequest fullscreenBannerAdRequest = new PublisherAdRequest.Builder().build();

                    // Create the fullscreen banner
                    final PublisherInterstitialAd fullscreenBannerAdView = new PublisherInterstitialAd(this);

                    fullscreenBannerAdView.setAdUnitId(getString(R.string.ad_fullscreen_banner_unit_id));
                    fullscreenBannerAdView.loadAd(fullscreenBannerAdRequest);
                    fullscreenBannerAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            // Each failure starts another load with the same request.
                            fullscreenBannerAdView.loadAd(fullscreenBannerAdRequest);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            // Shown as soon as it loads, over whatever is on screen.
                            fullscreenBannerAdView.show();
                        }
                    });
                }
            }
        }
    }

    // show tweet prompt (post)
    private void showTweetPrompt() {
        if (preferences == null)
            return;

        if (appUtils == null)
            return;

        if (videoManager == null)
            return;

        if (!AppConfig2.tweetRequired)
            return;

        String tweetDate = preferences.getString("PREF_KEY_TWEET_DATE");
        String nowDate = appUtils.formatNow("yyyy-MM-dd");

        AppConfig.videoPlayCount = AppConfig.videoPlayCount + 1;
        if (AppConfig.videoPlayCount == 3) {
            if (tweetDate == null || !tweetDate.equals(nowDate)) {
                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context, android.app.AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.app_name)
                        .setMessage(context.getString(R.string.tweet_recommend_msg))
                        .setNegativeButton(R.string.cancel_katakana, (dialog1, which) -> ignoreDialogClick(dialog1, which))
                        .setPositiveButton(R.string.post, (dialog12, which) -> confirmTweetPrompt(dialog12, which))
                        .create();
                dialog.show();
            }
        }
    }

    /**
     * Must run first in onCreate, because it binds the views, injects dependencies and reads the
     * launch bundle. Without a bundle, videoList stays empty and currentIndex stays -1.
     */
    private void initViews() {
        ButterKnife.bind(this);

        AppComponent.getInstance().inject(this);

        Bundle bundle = getIntent().getBundleExtra("INTENT_KEY_BUNDLE_DATA");
        if (bundle != null) {
            videoList = bundle.getParcelableArrayList("INTENT_KEY_ARRAY_LIST");
            currentIndex = bundle.getInt("INTENT_KEY_INDEX");
            sourceClassName = bundle.getString("INTENT_KEY_FROM_ANYCLASS");
        }

        exitPending = false;

        // With the download button shown, the heart aligns to the parent's right; when the button
        // is hidden, the heart is centred.
        RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) m_ivFavorite.getLayoutParams();
        if (AppConfig2.downloadEnabled) {
            m_ivDownload.setVisibility(View.VISIBLE);
            imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            m_ivDownload.setVisibility(View.GONE);
            imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        m_ivFavorite.setLayoutParams(imageViewParams);

        // seek bar
        m_skbPlay.setProgress(0);
        m_skbPlay.setMax(100);
        m_skbPlay.setSecondaryProgress(0);
        m_skbVolume.setSecondaryProgress(0);

        // Thumbnail view owned by the player; loadCurrentVideo draws the cover into it.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mVideoView.setThumbImageView(imageView);
        mVideoView.getThumbImageViewLayout().setVisibility(View.VISIBLE);
        mVideoView.setFullscreenWidgets(false, m_skbPlay, m_tvPlayTime, m_tvDurationTime);

        mVideoView.setVideoAllCallBack(videoCallback);

        //增加全屏按钮点击事件
        mVideoView.getFullscreenButton().setOnClickListener(fullscreenClickListener);
        mVideoView.getBackButton().setOnClickListener(v -> onBackButtonClick(v));

        mVideoView.setIsTouchWiget(true);
        // Starts disabled, and the track-change paths disable it again before each switch.
        orientationUtils = new OrientationUtils(this, mVideoView);
        orientationUtils.setEnable(false);
    }

    /**
     * Adds top and side margins when videoManager's device check matches. The params are changed
     * in place without setLayoutParams, which takes effect because this runs in onCreate before
     * the first layout pass.
     */
    private void applyMargins() {
        if (videoManager.isNexus5XDevice()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_tvVideoTitle.getLayoutParams();
            params.setMargins(0, appUtils.dpToPx(10), 0, 0);

            LinearLayout.LayoutParams paramsDownloadAndLike = (LinearLayout.LayoutParams) m_llyDownloadAndLike.getLayoutParams();
            paramsDownloadAndLike.setMargins(0, appUtils.dpToPx(15), 0, 0);

            LinearLayout.LayoutParams paramsPlaySeekbar = (LinearLayout.LayoutParams) m_llyPlaySeekbar.getLayoutParams();
            paramsPlaySeekbar.setMargins(appUtils.dpToPx(10), appUtils.dpToPx(20), appUtils.dpToPx(10), 0);

            LinearLayout.LayoutParams paramsVolumeController = (LinearLayout.LayoutParams) m_llyVolumeController.getLayoutParams();
            paramsVolumeController.setMargins(appUtils.dpToPx(10), appUtils.dpToPx(20), appUtils.dpToPx(10), 0);
        }
    }

    /**
     * Replaces the toolbar title with a transparent custom view holding a back icon and a queue
     * icon, both tinted white, and sizes the icons from the theme's action bar height. Example:
     * with a 168 px bar and dpToPx(10) = 30 px, the back icon is 168 - 60 - 30 = 78 px square and
     * the queue icon is 168 - 60 - 15 = 93 px. If the attribute does not resolve or the height is
     * 0, the icons keep their inflated sizes.
     */
    private void setupActionBar() {
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // Inflated without a parent; its layout comes from the ActionBar.LayoutParams passed
            // to setCustomView.
            View layoutActionBarView = inflater.inflate(R.layout.layout_actionbar, null);
            layoutActionBarView.setBackgroundColor(Color.TRANSPARENT);

            actionBarLeftLayout = (RelativeLayout) layoutActionBarView.findViewById(R.id.actionbar_layout_left);
            actionBarLeftImage = (ImageView) layoutActionBarView.findViewById(R.id.actionbar_image_left);
            actionBarRightImage = (ImageView) layoutActionBarView.findViewById(R.id.actionbar_image_right);

            actionBarLeftLayout.setVisibility(View.VISIBLE);
            actionBarRightImage.setVisibility(View.VISIBLE);
            actionBarLeftImage.setImageResource(R.drawable.ic_back);
            actionBarLeftImage.setColorFilter(Color.WHITE);
            actionBarRightImage.setImageResource(R.drawable.ic_queue_video);
            actionBarRightImage.setColorFilter(Color.WHITE);

            TypedValue typedValue = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                if (actionBarHeight > 0) {
                    int actionBarPadding = appUtils.dpToPx(10);

                    actionBarLeftImage.getLayoutParams().width = actionBarHeight - actionBarPadding * 2 - actionBarPadding;
                    actionBarLeftImage.getLayoutParams().height = actionBarHeight - actionBarPadding * 2 - actionBarPadding;

                    actionBarRightImage.getLayoutParams().width = actionBarHeight - actionBarPadding * 2 - actionBarPadding / 2;
                    actionBarRightImage.getLayoutParams().height = actionBarHeight - actionBarPadding * 2 - actionBarPadding / 2;
                }
            }

            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setCustomView(layoutActionBarView, params);
            }
        }
    }

    /**
     * Gets the AudioManager on first use and copies the music stream's maximum and current index
     * into the volume bar. The max is set before the progress because a SeekBar clamps progress to
     * its current max. These setProgress calls are not from the user, so the bar listener does not
     * write the volume back.
     */
    private void syncVolumeState() {
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            }

            if (audioManager != null) {
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                m_skbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                m_skbVolume.setProgress(currentVolume);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads videoList at currentIndex into currentVideo and shows its title, marked selected and
     * at screen width. It loads big_thumb into the player thumbnail through Glide with fitCenter
     * and full disk caching, then records the cover and id in static AppConfig2 fields. Any
     * exception, such as an index out of range, is swallowed and leaves the previous currentVideo
     * in place.
     */
    private void loadCurrentVideo() {
        if (videoList != null) {
            try {
                currentVideo = videoList.get(currentIndex);

                m_tvVideoTitle.setText(currentVideo.title);
                m_tvVideoTitle.setSelected(true);
                m_tvVideoTitle.getLayoutParams().width = appUtils.getScreenWidth();

                mVideoView.getThumbImageView().setVisibility(View.VISIBLE);

                RequestOptions options = new RequestOptions()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(getApplicationContext())
                        .setDefaultRequestOptions(options)
                        .load(currentVideo.big_thumb)
                        .thumbnail(0.0f)
                        .listener(new RequestListener<Drawable>() {
                            // Both listener methods return false, so Glide still applies the
                            // result or the error to the target itself.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into((ImageView) mVideoView.getThumbImageView());

                // These are static AppConfig2 fields, so they outlive this activity.
                AppConfig2.coverAbsoluteUrl = currentVideo.small_thumb;
                AppConfig2.currentVideoId = currentVideo.video_id;

                sendThumbnailUpdateBroadcast();
            }
            catch (Exception ex) {

            }
        }
    }

    /**
     * Requires currentVideo; the heart reflects videoManager's favorite state for its id.
     */
    private void updateFavoriteIcon() {
        if (videoManager.isFavoriteVideo(currentVideo.video_id)) {
            m_ivFavorite.setBackgroundResource(R.drawable.ic_heart_active);
        } else {
            m_ivFavorite.setBackgroundResource(R.drawable.ic_heart_deactive);
        }
    }

    /**
     * Shows the overlay and, when a downloaded file for the current video exists, plays it at once
     * through onVideoReady. Either way it then starts and binds BackgroundAudioService with the
     * whole list and position. A started service keeps running apart from the binding, which is
     * why onDestroy both unbinds and stops it.
     */
    private void startPlayback() {
        mLoadingProgressbar.setVisibility(View.VISIBLE);

        File videoFile = videoManager.getVideoFile(currentVideo.video_id);
        if (appUtils.fileExists(videoFile)) {
            onVideoReady(true, videoFile.getAbsolutePath(), currentVideo.title);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("YT_PLAYLIST", videoList);

        serviceIntent = new Intent(this, BackgroundAudioService.class);
        serviceIntent.setAction("action_play");
        serviceIntent.putExtra("YT_MEDIA_TYPE", MediaType.YOUTUBE_MEDIA_TYPE_PLAYLIST);
        serviceIntent.putExtra("YT_PLAYLIST_VIDEO_POS", currentIndex);
        serviceIntent.putExtras(bundle);

        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keeps the banner hidden until an ad loads; a failed load asks again with the same request.
     */
    private void setupBannerAd() {
        // Bottom Banner
        mBottomBannerAdView.setBackgroundColor(Color.BLACK);
        mBottomBannerAdView.setVisibility(View.GONE);

        if (videoManager.isAdEnabled()) {
            final PublisherAdRequest request = new PublisherAdRequest.Builder().build();
            mBottomBannerAdView.loadAd(request);
            mBottomBannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    if(mBottomBannerAdView != null)
                        mBottomBannerAdView.loadAd(request);
                }

                @Override
                public void onAdLoaded() {
                    mBottomBannerAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Must run after setupActionBar, whose views it uses. The seven player buttons and both action
     * bar views share one dispatcher.
     */
    private void bindClickListeners() {
        m_ivDownload.setOnClickListener(buttonClickListener);
        m_ivFavorite.setOnClickListener(buttonClickListener);
        m_ivPlayList.setOnClickListener(buttonClickListener);
        m_ivBackWard.setOnClickListener(buttonClickListener);
        m_ivForward.setOnClickListener(buttonClickListener);
        m_ivPlay.setOnClickListener(buttonClickListener);
        m_ivPlayType.setOnClickListener(buttonClickListener);
        actionBarLeftLayout.setOnClickListener(buttonClickListener);
        actionBarRightImage.setOnClickListener(buttonClickListener);

        m_skbVolume.setOnSeekBarChangeListener(volumeSeekListener);
    }

    /**
     * Pauses on the sleep-time broadcast. It is registered in onResume and dropped in onPause when
     * nothing is playing and in onDestroy; a static AppConfig flag records whether it is
     * registered.
     */
    private final BroadcastReceiver sleepTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            pausePlayback();
        }
    };

    /**
     * Pauses on the background broadcast unless background play is enabled.
     */
    private final BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(videoManager.isBackgroundPlayEnabled())
                return;

            pausePlayback();
        }
    };

    /**
     * On the open-ad broadcast with background play enabled, sets the play icon, clicks the
     * player's start button and posts a Resume notification carrying the duration text.
     */
    private final BroadcastReceiver openAdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(videoManager.isBackgroundPlayEnabled()) {
                if (mVideoView != null) {
                    m_ivPlay.setBackgroundResource(R.drawable.ic_play);
                    mVideoView.getStartButton().performClick();

                    if(audioService != null) {
                        audioService.showNotification(audioService.createAction(android.R.drawable.ic_media_play, "Resume", "action_resume"), m_tvDurationTime.getText().toString());
                    }
                }
            }
        }
    };

    /**
     * On the close-ad broadcast with background play enabled, playback resumes through
     * resumePlayback.
     */
    private final BroadcastReceiver closeAdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(videoManager.isBackgroundPlayEnabled()) {
                if (mVideoView != null) {
                    resumePlayback();
                }
            }
        }
    };

    /**
     * Starts PlayListActivity for a result with request code 102, passing the current song and
     * this class's simple name. The local sourceClassName shadows the field, so the field is
     * untouched.
     */
    private void openPlayList() {
        String sourceClassName = VideoPlayerActivity.class.getSimpleName();

        Bundle bundle = new Bundle();
        bundle.putParcelable("INTENT_KEY_DATA_OBJECT", currentVideo);
        bundle.putString("INTENT_KEY_FROM_ANYCLASS", sourceClassName);

        Intent intent = new Intent(this, PlayListActivity.class);
        intent.putExtras(bundle);

        startActivityForResult(intent, 102);
    }

    /**
     * ONE_REPEAT replays the same video and posts a Pause notification; any other mode hands over
     * to playNextVideo. The replay path depends on videoPath. A null path restarts with
     * startPlayLogic. A path containing ".mp4" restarts with startPlayLogic if that file exists
     * and otherwise goes through resumePlayback. Any other path goes through resumePlayback if a
     * downloaded file for the current id exists and otherwise restarts with startPlayLogic.
     */
    private void onPlaybackCompleted() {
        if (orientationUtils != null)
            orientationUtils.setEnable(false);

        if (AppConfig2.repeatMode == AppEnums.RepeatMode.ONE_REPEAT.ordinal()) {
            boolean playFirstMode = true;
            if(videoPath != null) {
                if (videoPath.contains(".mp4")) {
                    File videoFile = new File(videoPath);
                    if (!appUtils.fileExists(videoFile)) {
                        playFirstMode = false;
                    }
                } else {
                    File videoFile = videoManager.getVideoFile(currentVideo.video_id);
                    if (appUtils.fileExists(videoFile)) {
                        playFirstMode = false;
                    }
                }
            }

            if(playFirstMode)
                mVideoView.startPlayLogic();
            else
                resumePlayback();

            if(audioService != null) {
                audioService.showNotification(audioService.createAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"), m_tvDurationTime.getText().toString());
            }
        } else {
            playNextVideo();
        }
    }

    /**
     * Logs the item under the tag "FAVORITE", then acts on the download status: 0 records
     * videoPath as pending and begins the download, 3 and 6 show a toast, and any other value does
     * nothing. The status is fetched again for each comparison. Exceptions, including one from a
     * null currentVideo, are swallowed.
     */
    private void downloadVideo() {
        try {
            String videoId = currentVideo.video_id;
            String videoTitle = currentVideo.title;

            userSyncManager.logMusicItem(videoId, videoTitle, "FAVORITE");

            // 0: not downloaded, 3: downloading, 6: downloaded
            if (videoManager.getDownloadStatus(videoId) == 0) {
                videoManager.setPendingUrl(videoPath);
                videoManager.beginDownload(currentVideo, null, null, -1);
            } else if (videoManager.getDownloadStatus(videoId) == 3) {
                appUtils.showShortToast(getString(R.string.this_is_now_downloading));
            } else if (videoManager.getDownloadStatus(videoId) == 6) {
                appUtils.showShortToast(getString(R.string.this_is_already_downloaded));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Service-driven index change: the title, thumbnail and heart are refreshed for the new
     * position.
     */
    @Override
    public void onIndexChanged(int position) {
        currentIndex = position;

        // load current video title and thumbnail
        loadCurrentVideo();

        // update favorite icon
        updateFavoriteIcon();
    }

    @Override
    public void onVideoReady(boolean downloaded, String path, String title) {
        mLoadingProgressbar.setVisibility(View.GONE);
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos();

        mVideoView.getCurrentPlayer().release();
        mVideoView.onVideoReset();

        videoPath = path;
        AppConfig2.currentVideoUrl = path;

        mVideoView.setUp(path, false, title);

        resumePlayback();
    }

    @Override
    public void onLoadStarted() {
        mLoadingProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailed() {
        mLoadingProgressbar.setVisibility(View.GONE);

        // Load the next video
        playNextVideo();
    }

    @Override
    public void resumePlayback() {
        if (mVideoView.getCurrentState() == 0
                || mVideoView.getCurrentState() == 6
                || mVideoView.getCurrentState() == 5
                || mVideoView.getCurrentState() == 7
                || mVideoView.getCurrentState() == 1) {
            m_ivPlay.setBackgroundResource(R.drawable.ic_pause);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mVideoView.getCurrentState() == 7 || mVideoView.getCurrentState() == 6) {
                if(audioService != null) {
                    audioService.play();
                }
            } else {
                mVideoView.getStartButton().performClick();
                if(playlistDialog != null && playlistDialog.isShowing()) {
                    playlistDialog.setPlayingPosition(currentIndex, true);
                }

                if(audioService != null) {
                    audioService.showNotification(audioService.createAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"), m_tvDurationTime.getText().toString());
                }
            }
        }
    }

    @Override
    public void pausePlayback() {
        if (mVideoView.getCurrentState() == 2 || mVideoView.getCurrentState() == 1
                || mVideoView.getCurrentState() == 3) {
            m_ivPlay.setBackgroundResource(R.drawable.ic_play);

            mVideoView.getStartButton().performClick();
            mVideoView.onVideoPause();
            if(playlistDialog != null && playlistDialog.isShowing()) {
                playlistDialog.setPlayingPosition(currentIndex, false);
            }

            if(audioService != null) {
                audioService.showNotification(audioService.createAction(android.R.drawable.ic_media_play, "Resume", "action_resume"), m_tvDurationTime.getText().toString());
            }
        }
    }

    @Override
    public void playNextItem() {
        currentIndex = currentIndex + 1;
        if (currentIndex >= videoList.size())
            currentIndex = 0;

        if(playlistDialog != null && playlistDialog.isShowing()) {
            playlistDialog.setPlayingPosition(currentIndex, false);
        }

        // load current video title and thumbnail
        loadCurrentVideo();

        // update favorite icon
        updateFavoriteIcon();
    }

    @Override
    public void playPreviousItem() {
        currentIndex = currentIndex - 1;
        if (currentIndex < 0)
            currentIndex = videoList.size() - 1;

        if(playlistDialog != null && playlistDialog.isShowing()) {
            playlistDialog.setPlayingPosition(currentIndex, false);
        }

        // load current video title and thumbnail
        loadCurrentVideo();

        // update favorite icon
        updateFavoriteIcon();
    }

    @Override
    public void onBackPressed() {
        if (orientationUtils != null && orientationUtils.getScreenType() == 0) {
            mVideoView.getFullscreenButton().performClick();
            return;
        }

        if (exitPending)
            return;

        exitPending = true;
        navigateBackToSource();
    }

    /**
     * Set by onBackPressed and cleared by initViews and onNewIntent.
     */
    private boolean exitPending = false;

    // Configuration management
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reached only when the activity handles orientation changes itself. Portrait restores the
        // normal layout, landscape applies the fullscreen one, and other values change nothing.
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                applyFullscreenLayout(false);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                applyFullscreenLayout(true);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. initViews binds views and reads the bundle before anything uses them.
     * updatePlayTypeIcon shuffles before loadCurrentVideo reads the current song, and
     * loadCurrentVideo must set currentVideo before updateFavoriteIcon runs. setupActionBar must
     * precede bindClickListeners, and startPlayback runs last so the service receives the final
     * list order and index. No service is bound yet, so a shuffle reaches it only through
     * startPlayback's intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);

        // init views
        initViews();

        // apply margins
        applyMargins();

        // setup action bar
        setupActionBar();

        // sync volume state
        syncVolumeState();

        // update play type icon
        updatePlayTypeIcon();

        // load current video title and thumbnail
        loadCurrentVideo();

        // update favorite icon
        updateFavoriteIcon();

        // setup banner ad
        setupBannerAd();

        // bind click listeners
        bindClickListeners();

        // show full screen ad
        showFullscreenAd();

        // show tweet prompt
        showTweetPrompt();

        // start playback
        startPlayback();
    }

    /**
     * Releases in this order: the banner; the four receivers and their static flags, so a later
     * instance registers them again; the service binding and then the service; the player
     * callbacks and orientation listener; and finally the player itself. pausePlayback still runs
     * while audioService is set, so a Resume notification can be posted on the way out.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mBottomBannerAdView != null)
            mBottomBannerAdView.destroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(sleepTimeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openAdReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeAdReceiver);

        AppConfig.sleepTimeReceiverRegistered = false;
        AppConfig.backgroundReceiverRegistered = false;
        AppConfig.openAdReceiverRegistered = false;
        AppConfig.closeAdReceiverRegistered = false;

        unbindService(serviceConnection);

        // release service
        if(serviceIntent != null) {
            stopService(serviceIntent);
            serviceIntent = null;
        }

        if (mVideoView != null) {
            mVideoView.setVideoAllCallBack(null);
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }

        pausePlayback();
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos();

        mVideoView.onVideoReset();

        mVideoView.release();

        videoCallback = null;
        fullscreenClickListener = null;
        orientationUtils = null;
        audioService = null;
        currentVideo = null;
        videoList.clear();
        videoList = null;
        mVideoView.removeAllViewsInLayout();
        mTopContainer.removeAllViewsInLayout();
    }

    /**
     * Back goes to goBack. The volume keys only move the mirrored bar by one step, clamped to 0
     * and the stream maximum and only toward the new value, and both need audioManager from
     * syncVolumeState. Key repeats arrive here too, so holding a key steps once per repeat.
     * Example: at 0, volume down gives -1, which clamps to 0, and the bar stays. Returning false
     * leaves the keys to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        // Decrease the volume
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            try {
                if (audioManager != null) {
                    currentVolume = currentVolume - 1;
                    if (currentVolume < 0)
                        currentVolume = 0;

                    if (currentVolume < m_skbVolume.getProgress()) {
                        m_skbVolume.setProgress(currentVolume);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Increase the volume
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            try {
                if (audioManager != null) {
                    currentVolume = currentVolume + 1;
                    if (currentVolume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                        currentVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                    if (currentVolume > m_skbVolume.getProgress()) {
                        m_skbVolume.setProgress(currentVolume);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Runs when the existing activity receives a new intent. The source name is read from the
     * top-level extras, not the launch bundle, so a caller that sends only the bundle leaves
     * sourceClassName null, and Back then falls through navigateBackToSource's catch. exitPending
     * is cleared so Back works again, and the current song is logged with "PLAY".
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            sourceClassName = intent.getStringExtra("INTENT_KEY_FROM_ANYCLASS");

            exitPending = false;

            if (currentVideo != null) {
                userSyncManager.logMusicItem(currentVideo.video_id, currentVideo.title, "PLAY");
            }
        }
    }

    /**
     * The home item goes through goBack like the Back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * isResumed is cleared first so that a preparation finishing during the pause holds the video.
     * The sleep receiver is dropped only when nothing is playing, so a video still playing in the
     * background can be stopped by the sleep timer. super.onPause runs last.
     */
    @Override
    protected void onPause() {
        isResumed = false;

        if(mVideoView != null)
            mVideoView.setVisibility(View.GONE);

        if(mBottomBannerAdView != null && videoManager.isAdEnabled())
            mBottomBannerAdView.pause();

        if(!videoManager.isBackgroundPlayEnabled()) {
            pausePlayback();
            m_ivPlay.setBackgroundResource(R.drawable.ic_play);
            mVideoView.onVideoPause();
        }

        if(!isVideoPlaying()) {
            AppConfig.sleepTimeReceiverRegistered = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sleepTimeReceiver);
        }

        super.onPause();
    }

    /**
     * isResumed is set before resumePlayback so that the prepare callbacks let playback run. Each
     * receiver is registered only when its static flag is clear, so repeated resumes do not
     * register it twice; onPause clears the sleep flag and onDestroy clears all four. The volume
     * is read again because it may have changed while the activity was away.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;

        resumePlayback();

        if(mBottomBannerAdView != null && videoManager.isAdEnabled())
            mBottomBannerAdView.resume();

        if(mVideoView != null)
            mVideoView.setVisibility(View.VISIBLE);

        if(!AppConfig.sleepTimeReceiverRegistered) {
            AppConfig.sleepTimeReceiverRegistered = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(sleepTimeReceiver, new IntentFilter("BRAOADCAST_REACH_SLEEPTIME"));
        }

        if(!AppConfig.backgroundReceiverRegistered) {
            AppConfig.backgroundReceiverRegistered = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(backgroundReceiver, new IntentFilter("BRAOADCAST_REACH_BACKGROUND"));
        }

        if (!AppConfig.openAdReceiverRegistered) {
            AppConfig.openAdReceiverRegistered = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(openAdReceiver, new IntentFilter("BROADCAST_OPEN_MAIOAD"));
        }

        if (!AppConfig.closeAdReceiverRegistered) {
            AppConfig.closeAdReceiverRegistered = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(closeAdReceiver, new IntentFilter("BROADCAST_CLOSE_MAIOAD"));
        }

        syncVolumeState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
