// Stand-in for android-youtube-player's YouTubePlayerView (com.pierfrancescosoffritti, not
// served): an empty view with no web player. Its player reports to the listeners the state that
// loadVideo, cueVideo, play and pause lead to (1 playing, 2 paused, 5 cued); it never goes full
// screen.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private static final int VIDEO_CUED = 5;

    private final PlayerUIController playerUIController = new PlayerUIController();
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private final Player player = new Player();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * handleNetworkEvents is ignored, and the init listener and then onReady run on the next
     * main-loop turn instead of waiting for a web player to load.
     */
    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initListener.onInitSuccess(player);
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onReady();
            }
        });
    }

    public PlayerUIController getPlayerUIController() {
        return playerUIController;
    }

    /**
     * The listener is dropped and never called, unlike the library, which calls it when full
     * screen is entered or left.
     */
    public boolean addFullScreenListener(YouTubePlayerFullScreenListener fullScreenListener) {
        return true;
    }

    public boolean isFullScreen() {
        return false;
    }

    public void exitFullScreen() {
    }

    private void reportState(int state) {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(state);
        }
    }

    private class Player implements YouTubePlayer {
        @Override
        public void loadVideo(String id, float startSeconds) {
            reportState(PLAYING);
        }

        @Override
        public void cueVideo(String id, float startSeconds) {
            reportState(VIDEO_CUED);
        }

        @Override
        public void play() {
            reportState(PLAYING);
        }

        @Override
        public void pause() {
            reportState(PAUSED);
        }

        @Override
        public void seekTo(float time) {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onCurrentSecond(time);
            }
        }

        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            return listeners.add(listener);
        }
    }
}
