// Stand-in for android-youtube-player's YouTubePlayerListener (com.pierfrancescosoffritti, not
// served): the events the app listens to.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerListener {
    void onReady();

    void onStateChange(int state);

    void onCurrentSecond(float second);

    void onVideoDuration(float duration);
}
