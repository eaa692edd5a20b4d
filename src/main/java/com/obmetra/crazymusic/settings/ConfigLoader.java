/*
 * Moves configuration between three places: a server JSON payload, the Preferences store and
 * static fields of AppConfig2. applyServerData sets the fields from the payload and saves them to
 * preferences. It then hands the guide, advert and genre sections to helpers, and the genre helper
 * rewrites the t_category table through DatabaseHelper. loadFromPrefs and loadUserPrefs go the
 * other way and restore the fields from saved values. applyUserData and restorePushToken handle
 * the per-user block flag, download count and push token.
 */
package com.obmetra.crazymusic.settings;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obmetra.crazymusic.data.DatabaseHelper;
import com.obmetra.crazymusic.data.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ConfigLoader
{
    private DatabaseHelper database;
    private Preferences preferences;

    /**
     * Each loader builds its own DatabaseHelper and Preferences from the given context.
     */
    public ConfigLoader(Context context)
    {
        database = new DatabaseHelper(context);
        preferences = new Preferences(context);
    }

    /**
     * Saves an announcement guide and flags it to be shown only when it is enabled and its
     * guide_version differs from the one saved last time. A missing enable, content or url key
     * returns before anything is written. Missing title, ok, cancel or schema values are read as
     * null and saved as they are.
     */
    private void applyGuide(JSONObject guide)
    {
        try
        {
            /* Check parameter validation */
            if(guide == null ||
                !guide.containsKey("enable") ||
                !guide.containsKey("content") ||
                !guide.containsKey("url"))
            {
                return;
            }

            /* Check "enable" flag */
            if(!guide.getBooleanValue("enable")) {
                return;
            }

            String title = guide.getString("title");
            String content = guide.getString("content");
            String url = guide.getString("url");
            String ok = guide.getString("ok");
            String cancel = guide.getString("cancel");
            String schema = guide.getString("schema");
            String prevVersion = preferences.getString("PREF_KEY_GUIDEAPP_VERSION");
            // equalsIgnoreCase returns false for a null prevVersion, so the first guide seen is
            // saved. A missing guide_version makes version null, and the call throws; the catch
            // then swallows it and nothing is written.
            String version = guide.getString("guide_version");

            /* Check if version is same one or not */
            if(version.equalsIgnoreCase(prevVersion)) {
                return;
            }

            /* Flag guide to be shown and save its contents */
            preferences.putBoolean("PREF_KEY_GUIDEAPP_SHOW", true);
            // The version is saved together with the show flag, so the same guide_version is not
            // flagged again on a later payload.
            preferences.putString("PREF_KEY_GUIDEAPP_VERSION", version);
            preferences.putString("PREF_KEY_GUIDEAPP_TITLE", title);
            preferences.putString("PREF_KEY_GUIDEAPP_CONTENT", content);
            preferences.putString("PREF_KEY_GUIDEAPP_URL", url);
            preferences.putString("PREF_KEY_GUIDEAPP_SCHEMA", schema);
            preferences.putString("PREF_KEY_GUIDEAPP_OK", ok);
            preferences.putString("PREF_KEY_GUIDEAPP_CANCEL", cancel);

        } catch(Exception e) {
            /* Ignore any exception */
        }
    }

    /**
     * Each ad flag is true only when its key holds the integer 1. fastjson's getIntValue gives 0
     * for a missing key, so an absent key turns that ad type off. The fields are set before they
     * are saved, so a failure while saving leaves the new values in memory only. A null advert
     * changes nothing.
     */
    private void applyAdSettings(JSONObject advert)
    {
        try
        {
            if(!(advert != null)) {
                return;
            }

            AppConfig2.adBannerValid = (advert.getIntValue("banner") == 1 ? true : false);
            AppConfig2.adListValid = (advert.getIntValue("list") == 1 ? true : false);
            AppConfig2.adFullscreenValid = (advert.getIntValue("fullscreen") == 1 ? true : false);
            AppConfig2.adRectangleValid = (advert.getIntValue("rectangle") == 1 ? true : false);
            AppConfig2.wholeAdValid = (advert.getIntValue("all") == 1 ? true : false);

            preferences.putBoolean("PREF_KEY_ADBANNER_VALID", AppConfig2.adBannerValid);
            preferences.putBoolean("PREF_KEY_ADLIST_VALID", AppConfig2.adListValid);
            preferences.putBoolean("PREF_KEY_ADFULLSCREEN_VALID", AppConfig2.adFullscreenValid);
            preferences.putBoolean("PREF_KEY_ADRECTANGLE_VALID", AppConfig2.adRectangleValid);
            preferences.putBoolean("PREF_KEY_WHOLEAD_VALID", AppConfig2.wholeAdValid);

        } catch(Exception e) {
            /* Ignore all exception */
        }
    }

    /**
     * Turns genre, a map from country key to an object with a genreList array, into one t_category
     * row per list item, each tagged with its country key.
     */
    private void saveCategories(JSONObject genre)
    {
        // Replaces the whole t_category table. The table is emptied only after every entry is
        // read, so a null genre or a failure while reading leaves it as it was.
        Set<String> keys = genre.keySet();

        int count;
        String country, english, japan, playlist, thumbnail;
        JSONArray array;
        JSONObject temp;
        ArrayList<ContentValues> rows = null;
        ContentValues values;

        rows = new ArrayList<ContentValues>();

        /* Extract genre array elements */
        Iterator<String> iterator = keys.iterator();
        while(iterator.hasNext())
        {
            country = iterator.next();
            // A country without an object value or without genreList throws here. The exception
            // reaches applyServerData's catch before clearTable runs.
            array = genre.getJSONObject(country).getJSONArray("genreList");

            int length = array.size();
            for(int index = 0;
                index < length;
                index++)
            {
                /* Extract json data from genre array */
                temp = array.getJSONObject(index);
                // count becomes 0 when it is missing; the string fields can be null.
                count = temp.getIntValue("count");
                thumbnail = temp.getString("cover");
                english = temp.getString("en_name");
                japan = temp.getString("name");
                playlist = temp.getString("playlist");

                /* Generate ContentValues object */
                values = new ContentValues();
                values.put("f_country", country);
                values.put("f_count", count);
                values.put("f_englishname", english);
                values.put("f_japanname", japan);
                values.put("f_playlist_id", playlist);
                // A blank or empty cover leaves f_thumbnail out of the row, so the insert gives
                // that column whatever default the table defines.
                if(thumbnail != null && thumbnail.trim().length() > 0) {
                    values.put("f_thumbnail", thumbnail);
                }

                /* Add to containevalues array */
                rows.add(values);
            }
        }

        /* Clear category table */
        database.clearTable("t_category");

        /* Insert rows */
        database.insertRows("t_category", rows);
    }

    /**
     * Set global configuration values with saved preferences.
     */
    public void loadFromPrefs()
    {
        // Reads back the keys that applyServerData and applyAdSettings save. Guide data and
        // categories are not touched here.
        AppConfig2.downloadEnabled = preferences.getBoolean("PREF_KEY_DOWNLOAD_ENABLE");
        AppConfig2.bgPlayEnabled = preferences.getBoolean("PREF_KEY_BGPLAY_ENABLE");
        AppConfig2.reviewRequired = preferences.getBoolean("PREF_KEY_REVIEW_REQUIRE");
        AppConfig2.tweetRequired = preferences.getBoolean("PREF_KEY_TWEET_REQUIRE");

        AppConfig2.reviewUrl = preferences.getString("PREF_KEY_REVIEW_URL");
        AppConfig2.tweetUrl = preferences.getString("PREF_KEY_TWEET_URL");

        AppConfig2.reviewVersion = preferences.getString("PREF_KEY_REVIEW_VERSION");
        AppConfig2.currentVersion = preferences.getString("PREF_KEY_CURRENT_VERSION");

        AppConfig2.videoQuality = preferences.getInt("PREF_KEY_VIDEO_QUALITY");
        AppConfig2.privacyUrlEn = preferences.getString("PREF_KEY_PRIVACY_EN");
        AppConfig2.privacyUrlJp = preferences.getString("PREF_KEY_PRIVACY_JP");
        AppConfig2.downloadLimit = preferences.getInt("PREF_KEY_DOWNLOAD_LIMIT");
        // This value is derived rather than saved: a limit of 1000 or more means unlimited. For
        // example, 1000 gives true and 999 gives false.
        AppConfig2.unlimitedDownload = (AppConfig2.downloadLimit >= 1000 ? true : false);

        AppConfig2.jaPlaylistId = preferences.getString("PREF_KEY_JA_PLAYLISTID");
        AppConfig2.usPlaylistId = preferences.getString("PREF_KEY_US_PLAYLISTID");
        AppConfig2.krPlaylistId = preferences.getString("PREF_KEY_KR_PLAYLISTID");

        AppConfig2.adBannerValid = preferences.getBoolean("PREF_KEY_ADBANNER_VALID");
        AppConfig2.adListValid = preferences.getBoolean("PREF_KEY_ADLIST_VALID");
        AppConfig2.adFullscreenValid = preferences.getBoolean("PREF_KEY_ADFULLSCREEN_VALID");
        AppConfig2.adRectangleValid = preferences.getBoolean("PREF_KEY_ADRECTANGLE_VALID");
        AppConfig2.wholeAdValid = preferences.getBoolean("PREF_KEY_WHOLEAD_VALID");
    }

    /**
     * set global configuration values with retrieved server config data.
     */
    public void applyServerData(JSONObject data)
    {
        // data null, or a missing playlist, genre, rank or function section, throws before any
        // field changes. A missing privacy section or rank country throws after some AppConfig2
        // fields are already set; those stay changed, and nothing is saved. Missing guide or
        // advert sections do not throw, because their helpers return early.
        try
        {
            JSONObject genre = data.getJSONObject("playlist").getJSONObject("genre");
            JSONObject rank = data.getJSONObject("playlist").getJSONObject("rank");
            JSONObject guide = data.getJSONObject("guide");
            JSONObject advert = data.getJSONObject("advert");
            JSONObject function = data.getJSONObject("function");
            JSONObject privacy = data.getJSONObject("privacy");

            /* Set configurations */
            AppConfig2.bgPlayEnabled = (function.getIntValue("background_play") == 1 ? true : false);
            AppConfig2.downloadEnabled = (function.getIntValue("download") == 1 ? true : false);
            AppConfig2.reviewRequired = (function.getIntValue("review_require") == 1 ? true : false);
            AppConfig2.tweetRequired = (function.getIntValue("tweet_require") == 1 ? true : false);

            AppConfig2.reviewUrl = function.getString("review_url");
            AppConfig2.tweetUrl = function.getString("tweet_url");
            AppConfig2.downloadLimit = function.getIntValue("download_count");
            AppConfig2.privacyUrlEn = privacy.getString("privacy_en");
            AppConfig2.privacyUrlJp = privacy.getString("privacy_jp");

            AppConfig2.reviewVersion = data.getString("review_version");
            AppConfig2.currentVersion = data.getString("current_version");
            AppConfig2.videoQuality = data.getIntValue("video_quality");
            AppConfig2.unlimitedDownload = (AppConfig2.downloadLimit >= 1000 ? true : false);
            // Clamping runs after unlimitedDownload is computed and before saving, so a negative
            // limit is never saved. For example, -5 gives unlimitedDownload false and a saved
            // limit of 0.
            if(AppConfig2.downloadLimit < 0) {
                AppConfig2.downloadLimit = 0;
            }
            AppConfig2.jaPlaylistId = rank.getJSONObject("jp").getString("playlist");
            AppConfig2.usPlaylistId = rank.getJSONObject("us").getString("playlist");
            AppConfig2.krPlaylistId = rank.getJSONObject("kr").getString("playlist");

            /* Save global setting values */
            preferences.putBoolean("PREF_KEY_DOWNLOAD_ENABLE", AppConfig2.downloadEnabled);
            preferences.putBoolean("PREF_KEY_BGPLAY_ENABLE", AppConfig2.bgPlayEnabled);
            preferences.putBoolean("PREF_KEY_REVIEW_REQUIRE", AppConfig2.reviewRequired);
            preferences.putBoolean("PREF_KEY_TWEET_REQUIRE", AppConfig2.tweetRequired);

            preferences.putString("PREF_KEY_REVIEW_URL", AppConfig2.reviewUrl);
            preferences.putString("PREF_KEY_TWEET_URL", AppConfig2.tweetUrl);

            /* Chck if privacy urls are valid or not */
            if(AppConfig2.privacyUrlEn != null && !AppConfig2.privacyUrlEn.isEmpty()) {
                preferences.putString("PREF_KEY_PRIVACY_EN", AppConfig2.privacyUrlEn);
            }
            if(AppConfig2.privacyUrlJp != null && !AppConfig2.privacyUrlJp.isEmpty()) {
                preferences.putString("PREF_KEY_PRIVACY_JP", AppConfig2.privacyUrlJp);
            }

            /* Save version informations */
            preferences.putString("PREF_KEY_REVIEW_VERSION", AppConfig2.reviewVersion);
            preferences.putString("PREF_KEY_CURRENT_VERSION", AppConfig2.currentVersion);

            /* Save common informations */
            preferences.putInt("PREF_KEY_DOWNLOAD_LIMIT", AppConfig2.downloadLimit);
            preferences.putInt("PREF_KEY_VIDEO_QUALITY", AppConfig2.videoQuality);

            preferences.putString("PREF_KEY_JA_PLAYLISTID", AppConfig2.jaPlaylistId);
            preferences.putString("PREF_KEY_US_PLAYLISTID", AppConfig2.usPlaylistId);
            preferences.putString("PREF_KEY_KR_PLAYLISTID", AppConfig2.krPlaylistId);

            /* Save guide and advert informations */
            applyGuide(guide);
            applyAdSettings(advert);

            /* Save genre informations */
            saveCategories(genre);
            // Set only when saveCategories returns without throwing, so the flag means the whole
            // payload was applied.
            preferences.putBoolean("PREF_KEY_COMMONDATA_EXIST", true);

        } catch(Exception e) {
            return;
        }
    }

    /**
     * A missing key makes toString throw NullPointerException, and a non-numeric flag or count
     * makes Integer.valueOf throw NumberFormatException. Neither is caught here. All three reads
     * come before any assignment, so a failure changes neither AppConfig2 nor preferences.
     */
    public void applyUserData(HashMap<String, Object> user)
    {
        int block = Integer.valueOf(user.get("block_flag").toString());
        int downcount = Integer.valueOf(user.get("down_count").toString());
        AppConfig2.pushToken = user.get("push_token").toString();

        // Any nonzero block_flag means blocked; for example, 2 gives true.
        AppConfig2.blocked = (block == 0 ? false : true); /* Save block flag */
        AppConfig2.maxDownloadCount = downcount;

        /* Save push token & if something save the saved push token */
        String token = user.get("push_token").toString();
        // The literal "not set" means no token. It still goes into AppConfig2.pushToken but is not
        // saved, so a token saved earlier stays available to restorePushToken.
        if(token.equals("not set") == false) {
            preferences.putString("PREF_KEY_PUSH_TOKEN", token);
        }

        preferences.putInt("PREF_KEY_BLOCK_FLAG", block);
        preferences.putInt("PREF_KEY_DOWNLOAD_COUNT", downcount);
        preferences.putBoolean("PREF_KEY_USERDATA_EXIST", true);
    }

    /**
     * Restores the per-user state that applyUserData saves. The push token is replaced only if the
     * one in memory is unusable.
     */
    public void loadUserPrefs()
    {
        AppConfig2.appHid = preferences.getString("PREF_KEY_APP_HID");
        AppConfig2.blocked = (preferences.getInt("PREF_KEY_BLOCK_FLAG") == 0 ? false : true);
        AppConfig2.maxDownloadCount = preferences.getInt("PREF_KEY_DOWNLOAD_COUNT");

        restorePushToken();
    }

    /**
     * Falls back to the saved token only when the in-memory one is null, empty or "not set". A
     * saved token that is itself empty or "not set" is ignored, so pushToken is left as it was.
     */
    public void restorePushToken()
    {
        if(AppConfig2.pushToken == null ||
            AppConfig2.pushToken.equals("not set") ||
            AppConfig2.pushToken.length() < 1)
        {
            String token = preferences.getString("PREF_KEY_PUSH_TOKEN");
            if(token != null &&
                token.equals("not set") == false &&
                token.length() > 0)
            {
                AppConfig2.pushToken = preferences.getString("PREF_KEY_PUSH_TOKEN");
            }
        }
    }
}
