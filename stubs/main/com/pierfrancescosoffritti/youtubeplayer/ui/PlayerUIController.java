// Stand-in for android-youtube-player's PlayerUIController (com.pierfrancescosoffritti, not
// served): the stand-in player has no controls, so these change nothing and there is no menu.
package com.pierfrancescosoffritti.youtubeplayer.ui;

import com.pierfrancescosoffritti.youtubeplayer.ui.menu.YouTubePlayerMenu;

public class PlayerUIController {
    public void showMenuButton(boolean show) {
    }

    public void showUI(boolean show) {
    }

    public void setVideoTitle(String videoTitle) {
    }

    public YouTubePlayerMenu getMenu() {
        // Null in this stub; the library returns its player menu.
        return null;
    }
}
