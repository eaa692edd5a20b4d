// Stand-in for android-youtube-player's YouTubePlayerFullScreenListener (com.pierfrancescosoffritti,
// not served).
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
