// Stand-in for android-youtube-player's Utils (com.pierfrancescosoffritti, not served).
package com.pierfrancescosoffritti.youtubeplayer.utils;

import java.util.Locale;

public class Utils {
    /** Seconds as m:ss, e.g. 75.4 gives "1:15". */
    public static String formatTime(float timeInSeconds) {
        int minutes = (int) (timeInSeconds / 60);
        int seconds = (int) (timeInSeconds % 60);
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }
}
