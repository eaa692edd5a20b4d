// Stand-in for android-youtube-player's YouTubePlayerMenu (com.pierfrancescosoffritti, not served).
package com.pierfrancescosoffritti.youtubeplayer.ui.menu;

public interface YouTubePlayerMenu {
    void dismiss();
}
