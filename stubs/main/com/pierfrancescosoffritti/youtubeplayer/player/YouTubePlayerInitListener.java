// Stand-in for android-youtube-player's YouTubePlayerInitListener (com.pierfrancescosoffritti,
// not served).
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}
