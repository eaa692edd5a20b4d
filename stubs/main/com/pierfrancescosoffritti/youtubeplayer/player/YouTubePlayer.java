// Stand-in for android-youtube-player's YouTubePlayer (com.pierfrancescosoffritti, not served).
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void cueVideo(String videoId, float startSeconds);

    void play();

    void pause();

    void seekTo(float time);

    boolean addListener(YouTubePlayerListener listener);
}
