/*
 * Declares the events the audio service reports back: moving between items, load start, failure
 * and readiness, and requests to pause or resume.
 */
package com.obmetra.crazymusic.presentation.listener;

/**
 * Calls from BackgroundAudioService to the player that shows and plays the current song.
 */
public interface PlaybackCallback {
    void playNextItem();
    void playPreviousItem();
    void onIndexChanged(int position);
    void onVideoReady(boolean downloaded, String path, String title);
    void onLoadStarted();
    void onLoadFailed();
    void pausePlayback();
    void resumePlayback();
}
