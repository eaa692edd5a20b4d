/*
 * A Serializable holder of playlist fields, all public and mutable. Strings start empty rather
 * than null, count starts at 0, and the three user_playlist ints start at -1.
 */
package com.obmetra.crazymusic.presentation.model2;

import java.io.Serializable;

public class PlaylistInfo implements Serializable {
    public int count = 0;
    public String country = "";
    public String thumbnail = "";
    public String english_name = "";
    public String japan_name = "";
    public String playlist_id = "";
    public String user_playlist_title = "";
    public int user_playlist_id = -1;
    public int user_playlist_order = -1;
    public int user_playlist_favorite = -1;
}
