/*
 * Every call appends a path to ApiUrls.backendUrl and goes through the queue shared with
 * HttpRequestHelper: GET for the config and the remaining downloads, POST with form parameters for
 * the rest. Replies update AppConfig2, through ConfigLoader for config and user data and directly
 * for app_hid and the remaining count. Only after that is the caller's listener told the outcome.
 * Log posts ignore replies and failures alike.
 */
package com.obmetra.crazymusic.storage;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obmetra.crazymusic.data.Preferences;
import com.obmetra.crazymusic.presentation.listener.DismissListener;
import com.obmetra.crazymusic.presentation.listener.PlayerActionListener;
import com.obmetra.crazymusic.presentation.listener.RefreshListener;
import com.obmetra.crazymusic.presentation.listener.ShowHideListener;
import com.obmetra.crazymusic.settings.ApiUrls;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.settings.ConfigLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the app's own backend under ApiUrls.backendUrl: the common config, the user record,
 * usage logs and the download quota. Answers arrive on the main thread.
 */
public class UserSyncManager
{
    /**
     * Kept from the user record. The backend never sends a VIP user, so this stays false.
     */
    private static boolean vip = false;

    private Context context;
    /**
     * Used by the next refreshRemainCount, which then sets it back to "DIRECT".
     */
    private String downloadMode = "DIRECT";

    /**
     * Lets log posts drop the reply without passing a null success listener.
     */
    private static final Response.Listener<String> IGNORE_ANSWER = response -> { };

    public UserSyncManager(Context context)
    {
        this.context = context;
    }

    /**
     * Fetches the common config and applies it. onShow follows a usable answer, onHide anything
     * else.
     */
    public void connect(ShowHideListener listener)
    {
        get("config", response -> {
            // Starts null, so a reply that fails to parse and a reply that parses to null both
            // reach onHide.
            JSONObject data = null;
            try
            {
                data = JSON.parseObject(response);
            } catch (Exception e)
            {
                /* Not JSON: handled below */
            }
            if (data == null)
            {
                listener.onHide();
                return;
            }
            // Applied before onShow, so the listener already sees the new values.
            new ConfigLoader(context).applyServerData(data);
            listener.onShow();
        }, error -> listener.onHide());
    }

    /**
     * Registers the device and applies the user record: onPlay when allowed, onStop when the
     * device is blocked, onPause when the backend gave no usable answer.
     */
    public void authenticate(PlayerActionListener listener)
    {
        // Loads a token saved by an earlier run before the token is read below, so the backend
        // gets it even while AppConfig2.pushToken still holds the placeholder.
        new ConfigLoader(context).restorePushToken();
        Map<String, String> params = new HashMap<String, String>();
        put(params, "device_id", AppConfig2.deviceId);
        put(params, "app_version", AppConfig2.appVersion);
        put(params, "system_info", AppConfig2.systemInfo);
        put(params, "push_token", AppConfig2.pushToken);
        put(params, "ip", AppConfig2.ip);
        put(params, "isp", AppConfig2.isp);
        put(params, "org", AppConfig2.org);
        put(params, "country_name", AppConfig2.countryName);
        put(params, "country_code", AppConfig2.countryCode);
        post("user", params, response -> {
            JSONObject user;
            try
            {
                user = JSON.parseObject(response);
                // A reply that parses to null makes this copy throw, which also ends in onPause.
                new ConfigLoader(context).applyUserData(new HashMap<String, Object>(user));
            } catch (Exception e)
            {
                listener.onPause();
                return;
            }
            // getBooleanValue gives false when the key is missing.
            vip = user.getBooleanValue("vip");
            String appHid = user.getString("app_hid");
            // Only a present app_hid replaces the one kept before; it is also saved so that later
            // starts have it.
            if (appHid != null)
            {
                AppConfig2.appHid = appHid;
                new Preferences(context).putString("PREF_KEY_APP_HID", appHid);
            }
            // Read after applyUserData, which can set it from this reply.
            if (AppConfig2.blocked)
                listener.onStop();
            else
                listener.onPlay();
        }, error -> listener.onPause());
    }

    /**
     * Holds the last value authenticate read, and false before any reply.
     */
    public boolean isVip()
    {
        return vip;
    }

    /**
     * Sent without waiting for an answer; a failed post is dropped.
     */
    public void logMusicItem(String videoId, String title, String action)
    {
        Map<String, String> params = new HashMap<String, String>();
        put(params, "device_id", AppConfig2.deviceId);
        put(params, "video_id", videoId);
        put(params, "title", title);
        put(params, "action", action);
        post("log", params, IGNORE_ANSWER, null);
    }

    /**
     * Both log kinds use one endpoint and are told apart by type.
     */
    public void logAccess(String name)
    {
        logNamed("ACCESS", name);
    }

    public void logContentView(String name)
    {
        logNamed("CONTENT_VIEW", name);
    }

    /**
     * Asks for the remaining downloads. onConfirm follows either way; on failure the count stays
     * as it was.
     */
    public void checkDownloadLimit(DismissListener listener)
    {
        get("download/remain?device_id=" + Uri.encode(AppConfig2.deviceId), response -> {
            applyRemain(response);
            listener.onConfirm();
        }, error -> listener.onConfirm());
    }

    /**
     * With no error listener, a failed post leaves maxDownloadCount as it was; a reply of
     * {"remain":4} sets it to 4.
     */
    public void decrementDownloadCount()
    {
        Map<String, String> params = new HashMap<String, String>();
        put(params, "device_id", AppConfig2.deviceId);
        post("download/use", params, response -> applyRemain(response), null);
    }

    /**
     * How the next credit was earned, e.g. "ADVERT". refreshRemainCount sends it once.
     */
    public void setDownloadMode(String mode)
    {
        downloadMode = mode;
    }

    public void refreshRemainCount(RefreshListener listener)
    {
        Map<String, String> params = new HashMap<String, String>();
        put(params, "device_id", AppConfig2.deviceId);
        put(params, "mode", downloadMode);
        // Reset before sending, so a mode goes with one request only, whether that request
        // succeeds or not.
        downloadMode = "DIRECT";
        // onRefresh follows success and failure alike.
        post("download/credit", params, response -> {
            applyRemain(response);
            listener.onRefresh();
        }, error -> listener.onRefresh());
    }

    private void logNamed(String type, String name)
    {
        Map<String, String> params = new HashMap<String, String>();
        put(params, "device_id", AppConfig2.deviceId);
        put(params, "type", type);
        put(params, "name", name);
        post("log", params, IGNORE_ANSWER, null);
    }

    /**
     * An answer without a readable "remain" leaves maxDownloadCount unchanged.
     */
    private void applyRemain(String response)
    {
        try
        {
            JSONObject data = JSON.parseObject(response);
            // containsKey keeps a reply without remain from setting the count to 0, which
            // getIntValue would give for a missing key.
            if (data != null && data.containsKey("remain"))
                AppConfig2.maxDownloadCount = data.getIntValue("remain");
        } catch (Exception e)
        {
            /* Keep the count */
        }
    }

    private static void put(Map<String, String> params, String key, String value)
    {
        // Every key is sent, and an unset field goes as an empty value.
        params.put(key, value == null ? "" : value);
    }

    private void get(String path, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        HttpRequestHelper.getRequestQueue(context).add(
                new StringRequest(Request.Method.GET, ApiUrls.backendUrl + path, listener, errorListener));
    }

    private void post(String path, final Map<String, String> params,
                      Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        HttpRequestHelper.getRequestQueue(context).add(
                new StringRequest(Request.Method.POST, ApiUrls.backendUrl + path, listener, errorListener)
                {
                    // Volley form-encodes the returned map into the POST body when the request is
                    // sent.
                    @Override
                    protected Map<String, String> getParams()
                    {
                        return params;
                    }
                });
    }
}
