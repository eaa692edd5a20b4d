/*
 * Plays a list of songs in an embedded YouTube player, with its own title, seek, volume, favorite,
 * repeat-mode and playlist controls. onCreate reads the playlist and start index from the intent,
 * binds views, seeds the volume slider and starts the player view; once the player is initialized,
 * setupPlayer attaches listeners and onReady loads the song at currentIndex. Player callbacks
 * drive the shared fields playing and pendingSeekSecond and the play seekbar, while the skip
 * buttons and onVideoEnded move currentIndex and call loadCurrentVideo again. The repeat mode
 * lives in the static AppConfig2, and a local broadcast, heard only between onResume and onPause,
 * pauses playback.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.utils.Utils;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.settings.AppConfig;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.settings.AppEnums.RepeatMode;
import com.obmetra.crazymusic.data.FullscreenHelper;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.presentation.component.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;

public class YoutubePlayerActivity extends BaseActivity {
    /**
     * Each bound field is filled by ButterKnife.bind in initData, so none may be used before
     * onCreate reaches that call.
     */
    @BindView(R.id.activity_ytplayer_textview_title)
    CustomTextView m_tvVideoTitle;
    @BindView(R.id.activity_ytplayer_textview_playtime)
    TextView m_tvPlayTime;
    @BindView(R.id.activity_ytplayer_textview_duration)
    TextView m_tvDurationTime;
    @BindView(R.id.activity_ytplayer_imageview_playlist)
    ImageView m_ivPlayList;
    @BindView(R.id.activity_ytplayer_imageview_backward)
    ImageView m_ivBackWard;
    @BindView(R.id.activity_ytplayer_imageview_play)
    ImageView m_ivPlay;
    @BindView(R.id.activity_ytplayer_imageview_forward)
    ImageView m_ivForward;
    @BindView(R.id.activity_ytplayer_imageview_playtype)
    ImageView m_ivPlayType;
    @BindView(R.id.activity_ytplayer_imageview_favorite)
    ImageView m_ivFavorite;
    @BindView(R.id.activity_ytplayer_seekbar_play)
    SeekBar m_skbPlay;
    @BindView(R.id.activity_ytplayer_seekbar_volume)
    SeekBar m_skbVolume;
    @BindView(R.id.activity_ytplayer_playerview)
    YouTubePlayerView mYouTubePlayerView;
    @BindView(R.id.activity_ytplayer_layout_volumecontroller)
    LinearLayout m_llyVolumeController;
    @BindView(R.id.activity_ytplayer_layout_playcontroller)
    LinearLayout m_llyPlayController;
    @BindView(R.id.activity_ytplayer_layout_playseekbar)
    LinearLayout m_llyPlaySeekbar;
    @BindView(R.id.activity_ytplayer_layout_like)
    RelativeLayout m_llyLike;
    /**
     * Spinner shown in initYouTubePlayer and hidden by the state listener for states 1, 2, 5 and
     * -1.
     */
    @BindView(R.id.activity_ytplayer_progressview)
    ProgressBar mLoadingProgressbar;
    private FullscreenHelper fullScreenHelper;
    /**
     * Player handed over after initialization; null until then, so the play, pause, seek, end and
     * broadcast handlers check it first.
     */
    private YouTubePlayer youTubePlayer;
    private AudioManager audioManager = null;
    /**
     * Songs from the intent. SHUFFLE mode reorders this list in place, and onDestroy empties and
     * drops it.
     */
    private ArrayList<Song> playlist = new ArrayList<>();
    private Song currentVideo;
    /**
     * Position of the current song in playlist. Next, previous, video end and selectVideo move it
     * and loadCurrentVideo reads it, so it must stay within the list.
     */
    private int currentIndex = 0;
    /**
     * Local copy of the music stream volume. The volume slider sets it and the volume keys step
     * it.
     */
    private int volume = 0;
    /**
     * True while the user drags the play seekbar; onCurrentSecond leaves the bar alone meanwhile.
     */
    private boolean userSeeking = false;
    /**
     * Target second of a drag made during playback, or -1 when there is none. onCurrentSecond
     * ignores ticks until the player reaches it, and every state change clears it.
     */
    private int pendingSeekSecond = -1;
    /**
     * Set only by updatePlayState from player states. It decides whether the play button and the
     * broadcast pause or play.
     */
    private boolean playing = false;
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs both for drags and for setProgress from onCurrentSecond, so the play-time label
            // follows the bar. Progress is in seconds because onVideoDuration sets the max to the
            // duration in seconds.
            m_tvPlayTime.setText(Utils.formatTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Example: playing at 40 s and dropped at 90, pendingSeekSecond becomes 90 and ticks
            // near 40 still in flight are ignored, so the thumb does not jump back before the seek
            // lands. A drag before the player exists changes only the bar.
            if (youTubePlayer != null) {
                if (playing) {
                    pendingSeekSecond = seekBar.getProgress();
                }
                youTubePlayer.seekTo(seekBar.getProgress());
            }
            userSeeking = false;
        }
    };
    private final SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Updated for drags and for the key handlers' setProgress alike, so the keys step from
            // the slider's current value.
            volume = progress;
            if (audioManager != null && fromUser) {
                // The slider max comes from getStreamMaxVolume, so progress maps one to one onto
                // the music stream's volume index. Flag 0 shows no system volume panel. Only a drag
                // writes it; the key handlers' setProgress mirrors the system's own step.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private boolean initialized = false;
    /**
     * Pauses on the sleep-time broadcast. It does nothing when already paused or before the player
     * exists.
     */
    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (youTubePlayer != null && playing) {
                youTubePlayer.pause();
            }
        }
    };
    /**
     * Shared by the control buttons. onControlClick ignores ids it has no case for, including
     * forward and backward.
     */
    private final View.OnClickListener clickListener = view -> onControlClick(view);

    /**
     * Maps a player state to the playing flag. State -1 also clears the progress bar and leaves
     * playing as it was; any other unlisted state changes only the button.
     */
    private void updatePlayState(int state) {
        // -1 unstarted, 0 ended, 1 playing, 2 paused
        switch (state) {
            case 1:
                playing = true;
                break;
            case 0:
            case 2:
                playing = false;
                break;
            case -1:
                resetProgress();
                break;
        }
        // onStateChange sets the button again right after this call, so its choice is what stays
        // on screen. For state 1 this line shows ic_play, then the switch there shows ic_pause.
        updatePlayButton(!playing);
    }

    private void onControlClick(View view) {
        switch (view.getId()) {
            case R.id.activity_ytplayer_imageview_playlist:
                openPlayList();
                break;
            case R.id.activity_ytplayer_imageview_playtype:
                togglePlayType();
                break;
            case R.id.activity_ytplayer_imageview_favorite:
                toggleFavorite();
                break;
            case R.id.activity_ytplayer_imageview_play:
                togglePlayPause();
                break;
        }
    }

    /**
     * Takes the song at currentIndex, refreshes the title and favorite icon, then hands the video
     * to the player. The index must be valid for playlist or get throws.
     */
    private void loadCurrentVideo(final YouTubePlayer player) {
        updateCurrentVideo();
        updateFavoriteIcon();
        updateVideoTitle();
        youTubePlayer = player;
        // Only a resumed activity starts playback at once. Otherwise the video is cued at second 0
        // and waits for play.
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            player.loadVideo(currentVideo.video_id, 0);
        } else {
            player.cueVideo(currentVideo.video_id, 0);
        }
    }

    private void playPrevious(final YouTubePlayer player, final View view) {
        // Wraps to the last song: with five songs, index 0 becomes 5 and then 4, while index 3
        // becomes 2. This needs a non-empty playlist.
        currentIndex = ((currentIndex - 1) >= 0) ? currentIndex : playlist.size();
        currentIndex--;
        loadCurrentVideo(player);
    }

    private void selectVideo(final Song song) {
        // Matches by video_id and takes the first hit. With no match, currentIndex is left
        // unchanged.
        for (int i = 0, size = playlist.size(); i < size; i++) {
            if (song.video_id.equals(playlist.get(i).video_id)) {
                currentIndex = i;
                break;
            }
        }
    }

    private void updatePlayButton(final boolean isPlaying) {
        // true shows ic_pause, meaning the player is running and a tap pauses it.
        int resId = (isPlaying) ? R.drawable.ic_pause : R.drawable.ic_play;
        m_ivPlay.setImageResource(resId);
    }

    private void setupForwardButton(final YouTubePlayer player) {
        youTubePlayer = player;
        // Replaces any listener already on the button, including clickListener.
        m_ivForward.setOnClickListener(v -> playNext(player, v));
    }

    private void playNext(final YouTubePlayer player, final View view) {
        // Wraps to the first song: with three songs, index 2 goes to 0.
        currentIndex = (playlist.size() > (currentIndex + 1)) ? currentIndex + 1 : 0;
        loadCurrentVideo(player);
    }

    private void setupBackwardButton(final YouTubePlayer player) {
        youTubePlayer = player;
        m_ivBackWard.setOnClickListener(v -> playPrevious(player, v));
    }

    /**
     * Runs from the initialization callback. It attaches the state, time and duration listener,
     * then the full-screen listener and the skip buttons.
     */
    private void setupPlayer(final YouTubePlayer player) {
        player.addListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onStateChange(int state) {
                super.onStateChange(state);
                // A state change ends any wait for a seek, so the bar follows the reported seconds
                // again.
                pendingSeekSecond = -1;
                updatePlayState(state);
                switch (state) {
                    case 1:
                    case 2:
                    case 5:
                        mLoadingProgressbar.setVisibility(View.GONE);
                        updatePlayButton((state == 1));
                        break;
                    case -1:
                        updatePlayButton(false);
                        mLoadingProgressbar.setVisibility(View.GONE);
                        break;
                    case 0:
                        updatePlayButton(false);
                        onVideoEnded();
                        break;
                    default:
                        updatePlayButton(false);
                }
            }

            @Override
            public void onReady() {
                // The first video loads only after the player reports it is ready.
                loadCurrentVideo(player);
            }

            @Override
            public void onCurrentSecond(float second) {
                super.onCurrentSecond(second);
                // A drag in progress owns the bar.
                if (userSeeking) {
                    return;
                }
                // Compares formatted times rather than raw floats, so a tick counts once it
                // displays the same as the target second. A target of 0 never waits.
                if (pendingSeekSecond > 0 &&
                        !Utils.formatTime(second).equals(Utils.formatTime(pendingSeekSecond))) {
                    return;
                }
                pendingSeekSecond = -1;
                m_skbPlay.setProgress((int) second);
            }

            @Override
            public void onVideoDuration(float duration) {
                super.onVideoDuration(duration);
                m_tvDurationTime.setText(Utils.formatTime(duration));
                // The bar counts whole seconds; the cast drops any fraction of the duration.
                m_skbPlay.setMax((int) duration);
            }
        });
        setupFullScreenListener();
        setupForwardButton(player);
        setupBackwardButton(player);
    }

    private void initData() {
        // Must run before any bound field is touched.
        ButterKnife.bind(this);
        Bundle bundleData = getIntent().getBundleExtra("INTENT_KEY_BUNDLE_DATA");
        // Without the bundle, playlist stays empty and currentIndex stays 0, while
        // updateCurrentVideo and loadCurrentVideo need at least one song.
        if (bundleData != null) {
            playlist = bundleData.getParcelableArrayList("INTENT_KEY_ARRAY_LIST");
            currentIndex = bundleData.getInt("INTENT_KEY_INDEX");
        }
        fullScreenHelper = new FullscreenHelper(this);
        m_skbPlay.setProgress(0);
        m_skbPlay.setSecondaryProgress(0);
        m_skbVolume.setSecondaryProgress(0);
    }

    private void applyLayoutMargins() {
        // Applies only on the device videoManager matches. The casts require each view's parent to
        // be a LinearLayout. The params are changed in place, which takes effect at the first
        // layout because this runs inside onCreate.
        if (videoManager.isNexus5XDevice()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_tvVideoTitle.getLayoutParams();
            params.setMargins(0, appUtils.dpToPx(25), 0, 0);

            LinearLayout.LayoutParams paramsLike = (LinearLayout.LayoutParams) m_llyLike.getLayoutParams();
            paramsLike.setMargins(0, appUtils.dpToPx(25), 0, 0);

            LinearLayout.LayoutParams paramsPlaySeekbar = (LinearLayout.LayoutParams) m_llyPlaySeekbar.getLayoutParams();
            paramsPlaySeekbar.setMargins(appUtils.dpToPx(10), appUtils.dpToPx(30), appUtils.dpToPx(10), 0);

            LinearLayout.LayoutParams paramsVolumeController = (LinearLayout.LayoutParams) m_llyVolumeController.getLayoutParams();
            paramsVolumeController.setMargins(appUtils.dpToPx(10), appUtils.dpToPx(30), appUtils.dpToPx(10), 0);
        }
    }

    private void initYouTubePlayer() {
        mYouTubePlayerView.getPlayerUIController().showMenuButton(false);
        mLoadingProgressbar.setVisibility(View.VISIBLE);
        // Lets the player view receive activity lifecycle events.
        getLifecycle().addObserver(mYouTubePlayerView);
        // setupPlayer runs from the initialization callback rather than here.
        mYouTubePlayerView.initialize(player -> setupPlayer(player), true);
    }

    private void resetProgress() {
        m_skbPlay.setProgress(0);
        // A max of 0 keeps the bar empty until onVideoDuration sets a new one. The label reset is
        // posted, so it runs later on the view's message queue.
        m_skbPlay.setMax(0);
        m_tvDurationTime.post(() -> resetDurationText());
    }

    private void setupFullScreenListener() {
        mYouTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                // Switches to landscape, hides the system chrome and the action bar, shows the
                // player's own controls and hides the custom ones. Exit undoes each of these
                // steps.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fullScreenHelper.hideChrome();
                if (mYouTubePlayerView != null) {
                    mYouTubePlayerView.getPlayerUIController().showUI(true);
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                m_tvVideoTitle.setVisibility(View.GONE);
                m_llyLike.setVisibility(View.GONE);
                m_llyPlaySeekbar.setVisibility(View.GONE);
                m_llyPlayController.setVisibility(View.GONE);
                m_llyVolumeController.setVisibility(View.GONE);
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullScreenHelper.showChrome();
                if (mYouTubePlayerView != null) {
                    mYouTubePlayerView.getPlayerUIController().showUI(false);
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                m_tvVideoTitle.setVisibility(View.VISIBLE);
                m_llyLike.setVisibility(View.VISIBLE);
                m_llyPlaySeekbar.setVisibility(View.VISIBLE);
                m_llyPlayController.setVisibility(View.VISIBLE);
                m_llyVolumeController.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initVolumeControl() {
        // The slider max is the stream's maximum index, so slider progress equals the volume
        // index. Any exception is printed and leaves the slider at its defaults.
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            if (audioManager != null) {
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                m_skbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                m_skbVolume.setProgress(volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCurrentVideo() {
        currentVideo = playlist.get(currentIndex);
        // The label text is posted, while the player's own title is set at once.
        m_tvVideoTitle.post(() -> displayTitle());
        updateVideoTitle();
    }

    private void updateVideoTitle() {
        mYouTubePlayerView.getPlayerUIController().setVideoTitle(currentVideo.title);
    }

    private void updateFavoriteIcon() {
        if (videoManager.isFavoriteVideo(currentVideo.video_id)) {
            m_ivFavorite.setBackgroundResource(R.drawable.ic_heart_active);
        } else {
            m_ivFavorite.setBackgroundResource(R.drawable.ic_heart_deactive);
        }
    }

    private void setupClickListeners() {
        // Control Button
        m_ivFavorite.setOnClickListener(clickListener);
        m_ivPlayList.setOnClickListener(clickListener);
        m_ivBackWard.setOnClickListener(clickListener);
        m_ivForward.setOnClickListener(clickListener);
        m_ivPlay.setOnClickListener(clickListener);
        m_ivPlayType.setOnClickListener(clickListener);

        //Seekbars
        m_skbPlay.setOnSeekBarChangeListener(seekBarListener);
        m_skbVolume.setOnSeekBarChangeListener(volumeChangeListener);
    }

    private void openPlayList() {
        // Sends the current song and VideoPlayerActivity's simple name as the caller, under
        // request code 102.
        String from = VideoPlayerActivity.class.getSimpleName();
        Bundle bundleData = new Bundle();
        bundleData.putParcelable("INTENT_KEY_DATA_OBJECT", currentVideo);
        bundleData.putString("INTENT_KEY_FROM_ANYCLASS", from);

        Intent intent = new Intent(YoutubePlayerActivity.this, PlayListActivity.class);
        intent.putExtras(bundleData);
        startActivityForResult(intent, 102);
    }

    private void toggleFavorite() {
        // Flips the song's favorite state through videoManager, then repaints the heart from the
        // stored state.
        if (videoManager.isFavoriteVideo(currentVideo.video_id)) {
            videoManager.removeFromFavoritePlaylist(currentVideo.video_id);
        } else {
            videoManager.addToFavorite(currentVideo, false);
        }
        updateFavoriteIcon();
    }

    private void togglePlayPause() {
        // Relies on playing, which only the state listener sets, so a tap before any state report
        // calls play.
        if (youTubePlayer != null) {
            if (playing) {
                youTubePlayer.pause();
            } else {
                youTubePlayer.play();
            }
        }
    }

    private void updatePlayTypeIcon() {
        // In SHUFFLE mode the playlist is reordered in place on every call, including the one in
        // onCreate. selectVideo then moves currentIndex back to the song that was current, so
        // playback does not jump. Leaving shuffle keeps the shuffled order.
        if (AppConfig2.repeatMode == RepeatMode.SHUFFLE.ordinal()) {
            m_ivPlayType.setBackgroundResource(R.drawable.ic_shuffle);
            Song song = playlist.get(currentIndex);
            Collections.shuffle(playlist);
            selectVideo(song);

        } else if (AppConfig2.repeatMode == RepeatMode.ALL_REPEAT.ordinal()) {
            m_ivPlayType.setBackgroundResource(R.drawable.ic_all_repeat);
        } else if (AppConfig2.repeatMode == RepeatMode.ONE_REPEAT.ordinal()) {
            m_ivPlayType.setBackgroundResource(R.drawable.ic_one_repeat);
        }
    }

    private void togglePlayType() {
        // Cycles ALL_REPEAT, ONE_REPEAT, SHUFFLE and back. Any other stored value is left
        // unchanged. The mode lives in the static AppConfig2, so it outlives this activity.
        if (AppConfig2.repeatMode == RepeatMode.ALL_REPEAT.ordinal()) {
            AppConfig2.repeatMode = RepeatMode.ONE_REPEAT.ordinal();
        } else if (AppConfig2.repeatMode == RepeatMode.ONE_REPEAT.ordinal()) {
            AppConfig2.repeatMode = RepeatMode.SHUFFLE.ordinal();
        } else if (AppConfig2.repeatMode == RepeatMode.SHUFFLE.ordinal()) {
            AppConfig2.repeatMode = RepeatMode.ALL_REPEAT.ordinal();
        }
        updatePlayTypeIcon();
    }

    private void goBack() {
        onBackPressed();
    }

    private void displayTitle() {
        m_tvVideoTitle.setText(currentVideo.title);
        m_tvVideoTitle.setSelected(true);
        m_tvVideoTitle.getLayoutParams().width = appUtils.getScreenWidth();
    }

    private void resetDurationText() {
        m_tvDurationTime.setText(Utils.formatTime(0.0F));
    }

    public void onVideoEnded() {
        if (youTubePlayer != null) {
            // ONE_REPEAT restarts the same song. Every other mode advances with wrap-around, in
            // the list's current order.
            if (AppConfig2.repeatMode == RepeatMode.ONE_REPEAT.ordinal()) {
                youTubePlayer.seekTo(0);
                youTubePlayer.play();
            } else {
                currentIndex = (playlist.size() > (currentIndex + 1)) ? currentIndex + 1 : 0;
                loadCurrentVideo(youTubePlayer);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen; only a second press leaves the activity.
        if (mYouTubePlayerView.isFullScreen()) {
            mYouTubePlayerView.exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On any configuration change, dismisses the player's menu if it exists.
        if (mYouTubePlayerView.getPlayerUIController().getMenu() != null) {
            mYouTubePlayerView.getPlayerUIController().getMenu().dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. initData binds views and reads the playlist before anything uses them.
        // updatePlayTypeIcon may shuffle before updateCurrentVideo reads currentIndex, and
        // selectVideo keeps the index on the song that was current. Listeners are attached last,
        // after the initial setProgress calls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_youtubeplayer);
        initData();
        applyLayoutMargins();
        setupActionBar();
        initVolumeControl();
        initYouTubePlayer();
        updatePlayTypeIcon();
        updateCurrentVideo();
        updateFavoriteIcon();
        setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver, clears the global running flag, then drops the song list.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pauseReceiver);
        AppConfig.playerRunning = false;
        currentVideo = null;
        playlist.clear();
        playlist = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            try {
                if (audioManager != null) {
                    // Steps the local copy down, clamped at 0, and only ever lowers the slider.
                    // setProgress reports fromUser false, so the listener updates volume without
                    // setting the stream.
                    volume--;
                    if (volume < 0) {
                        volume = 0;
                    }
                    if (volume < m_skbVolume.getProgress()) {
                        m_skbVolume.setProgress(volume);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    if (audioManager != null) {
                        // Mirrors volume down, capped at the stream maximum: with a maximum of 15,
                        // a value of 15 stays 15.
                        volume++;
                        if (volume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                            volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        }
                        if (volume > m_skbVolume.getProgress()) {
                            m_skbVolume.setProgress(volume);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returning false leaves the key to default handling, so the system still changes the
        // stream volume. The slider only mirrors it.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up arrow behaves like the back key, which includes leaving full screen first.
            case android.R.id.home:
                goBack();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered only while the activity is resumed, so the sleep-time
        // broadcast is not heard in the background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pauseReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(pauseReceiver, new IntentFilter("BRAOADCAST_REACH_SLEEPTIME"));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
