/*
 * Appends ids, queries and page tokens to URL prefixes from ApiUrls, sends them as GET requests
 * and returns the queued request. Answers reach the listeners as raw strings on the main thread,
 * and parsing is left to the caller.
 */
package com.obmetra.crazymusic.storage;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obmetra.crazymusic.settings.ApiUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds YouTube Data API requests from the ApiUrls settings and queues them. Every request of the
 * app goes through one Volley queue, made again only when the application context changes.
 */
public class HttpRequestHelper
{
    private static RequestQueue requestQueue;
    private static Context queueContext;

    private Context context;

    public HttpRequestHelper(Context context)
    {
        this.context = context;
    }

    /**
     * Synchronized so that two threads never build separate queues. The check compares by
     * identity, and the application context is one object per process, so normally only one queue
     * is built.
     */
    static synchronized RequestQueue getRequestQueue(Context context)
    {
        // Only the application context is kept in the static field, so the field holds no
        // activity.
        Context appContext = context.getApplicationContext();
        if (requestQueue == null || queueContext != appContext)
        {
            requestQueue = Volley.newRequestQueue(appContext);
            queueContext = appContext;
        }
        return requestQueue;
    }

    /**
     * A null pageToken asks for the first page.
     */
    public Request<String> requestPlaylistItems(String playlistId, int maxResults, String pageToken,
                                                Response.Listener<String> listener,
                                                Response.ErrorListener errorListener)
    {
        // playlistId is appended unencoded; for id X and 20 the URL ends in X&maxResults=20.
        String url = ApiUrls.playlistItemsUrl + playlistId + "&maxResults=" + maxResults;
        if (pageToken != null)
            url += ApiUrls.pageTokenParam + pageToken;
        return getRequestQueue(context).add(new StringRequest(Request.Method.GET, url, listener, errorListener));
    }

    /**
     * searchUrl already fixes the page size, so maxResults is not added to it.
     */
    public Request<String> createSearchRequest(String query, int maxResults, String pageToken,
                                               Response.Listener<String> listener,
                                               Response.ErrorListener errorListener)
    {
        String url;
        try
        {
            // Form encoding turns "a b&c" into "a+b%26c".
            url = ApiUrls.searchUrl + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            // UTF-8 must exist on every Java platform, so this fallback is not reached in
            // practice.
            url = ApiUrls.searchUrl + query;
        }
        if (pageToken != null)
            url += ApiUrls.pageTokenParam + pageToken;
        return getRequestQueue(context).add(new StringRequest(Request.Method.GET, url, listener, errorListener));
    }
}
