/*
 * Keeps one process-wide reference to the current VideoPlayerActivity, set through inject.
 * stopPlayback and release finish that activity and drop the reference, so a second call does
 * nothing until the next inject.
 */
package com.obmetra.crazymusic.data;

import com.obmetra.crazymusic.presentation.activity.VideoPlayerActivity;

/**
 * Holds the running built-in player, so a new song list or the app exit can stop it.
 */
public class AppComponent {

    private static AppComponent instance;

    private VideoPlayerActivity player;

    public static AppComponent getInstance() {
        if (instance == null)
            instance = new AppComponent();
        return instance;
    }

    /**
     * Overwrites any earlier player without finishing it.
     */
    public void inject(VideoPlayerActivity player) {
        this.player = player;
    }

    /**
     * Pauses the running player and finishes it; its onDestroy unbinds and stops the audio service
     * and releases the video view.
     */
    public void stopPlayback() {
        if (player != null) {
            player.pausePlayback();
            player.finish();
            player = null;
        }
    }

    /**
     * Finishes without the pause that stopPlayback does first.
     */
    public void release() {
        if (player != null) {
            player.finish();
            player = null;
        }
    }
}
