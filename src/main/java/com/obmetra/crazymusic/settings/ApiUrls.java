/*
 * Holds URL prefixes. Callers append one value to the end of each, such as a video id, page token,
 * playlist id or search text.
 */
package com.obmetra.crazymusic.settings;

public class ApiUrls
{
    public static String watchUrl = "https://www.youtube.com/watch?v=";
    /**
     * Starts with "&" because it is appended after a query string that already exists.
     */
    public static String pageTokenParam = "&pageToken=";
    /**
     * Base URL of the app's own backend, ending with "/".
     */
    public static String backendUrl = "";
    public static String suggestUrl = "http://suggestqueries.google.com/complete/search?client=youtube&ds=yt&q=";

    /* Youtube APIURLs */
    public static String playlistItemsUrl = ""

            + "https://www.googleapis.com/youtube/v3/playlistItems?"
            + "fields=pageInfo,nextPageToken,items(snippet(title,thumbnails,position,resourceId))"
            + "&part=snippet&key=" + AppConfig.apiKey + "&playlistId=";

    /**
     * The key is read from AppConfig.apiKey once, when this class initialises, so a later change
     * to apiKey does not reach these strings. The search string ends with "q=", so the query text
     * goes last.
     */
    public static String searchUrl = ""

            + "https://www.googleapis.com/youtube/v3/search?type=video&"
            + "fields=pageInfo,nextPageToken,items(id, snippet(title,thumbnails))"
            + "&part=snippet&order=viewCount&videoCategoryId=10"
            + "&key=" + AppConfig.apiKey
            + "&maxResults=20&q=";
}
