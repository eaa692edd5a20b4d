/*
 * Coordinates video downloads, local playlists and favorites, player launching, a geolocation
 * lookup and several dialogs, keeping shared state in static AppConfig and AppConfig2 fields and
 * in the t_video, t_playlist and t_category tables. A download starts in beginDownload, which
 * marks the id as downloading (status 3), inserts a t_video row and asks
 * analytics.checkDownloadLimit to call downloadQueueListener. That listener either starts the
 * transfer from pendingUrl or first resolves a stream URL through StreamUrlLoader. startDownload's
 * listener then moves the id into completedIds (status 6) or clears it on error or pause. Each
 * task carries its list view, row index and Song as tags so callbacks can repaint the matching
 * row. prepareCacheDirectory must run before any file path is built, because it sets
 * AppConfig.token, the folder that holds the videoId.mp4 files.
 */
package com.obmetra.crazymusic.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidfung.geoip.ServicesManager;
import com.androidfung.geoip.model.GeoIpResponseModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.activity.VideoPlayerActivity;
import com.obmetra.crazymusic.presentation.activity.YoutubePlayerActivity;
import com.obmetra.crazymusic.presentation.adapter.LVideoListAdapter;
import com.obmetra.crazymusic.presentation.adapter.RVideoListAdapter;
import com.obmetra.crazymusic.presentation.component.CustomEditText;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.listener.AppReviewClickListener;
import com.obmetra.crazymusic.presentation.listener.DismissListener;
import com.obmetra.crazymusic.presentation.listener.ItemActionListener;
import com.obmetra.crazymusic.presentation.listener.PlaybackListener;
import com.obmetra.crazymusic.presentation.model2.PlaylistInfo;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.settings.ApiUrls;
import com.obmetra.crazymusic.settings.AppEnums.MainTab;
import com.obmetra.crazymusic.settings.AppEnums.RepeatMode;
import com.obmetra.crazymusic.settings.AppEnums.SourceType;
import com.obmetra.crazymusic.storage.UserSyncManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;


/**
 * Holds one download request at a time in pendingVideo, recyclerView, listView, listPosition and
 * pendingUrl, passing it from beginDownload to downloadQueueListener. If a second beginDownload
 * runs before that listener fires, the first request's fields are overwritten. Methods that cast
 * context to Activity (the action sheets and setupBottomBanner) need an instance built with an
 * Activity.
 */
public class VideoDownloadManager {

    private Context context;
    private DeviceBandwidthSampler bandwidthSampler;
    private UserSyncManager analytics;
    private DatabaseHelper database;
    private AppUtils toaster;
    private Preferences preferences;

    private int listPosition;
    /**
     * Static and shared by every instance, keyed by video_id. A task enters this map only in
     * connected() while its id still has status 3, and it leaves on completed, paused, a non-retry
     * error or just before a retry. Its size is what downloadQueueListener counts against
     * AppConfig2.maxDownloadCount, so tasks still resolving their URL are not counted.
     */
    public static Hashtable<String, BaseDownloadTask> downloadTasks = new Hashtable<>();

    private SwipeMenuRecyclerView recyclerView;
    private ListView listView;
    private Song pendingVideo;
    /**
     * A ready download URL supplied through setPendingUrl. When it is set, downloadQueueListener
     * downloads from it directly and skips stream extraction. It is cleared after one use and on
     * each early exit of beginDownload.
     */
    private String pendingUrl;

    /**
     * Kept as a field so the fallback lookup on its worker thread can reach it. onStart follows
     * any successful lookup, and onEnd follows a failed fallback. A later fetchGeoIp call replaces
     * it.
     */
    private PlaybackListener geoCallback;

    /**
     * Each helper is built from the given context, so an instance stays tied to that context for
     * toasts, database access, preferences and starting activities.
     */
    public VideoDownloadManager(Context context) {

        this.context = context;
        this.analytics = new UserSyncManager(context);
        this.toaster = new AppUtils(context);
        this.database = new DatabaseHelper(context);
        this.preferences = new Preferences(context);
        this.bandwidthSampler = DeviceBandwidthSampler.getInstance();
    }

    public void setPendingUrl(String url) {
        this.pendingUrl = url;
    }

    /**
     * Chooses the bottom-sheet menu resource from three inputs: AppConfig2.newMenuEnabled, the
     * tab, and the video's download status combined with whether it is a favorite. Any combination
     * not matched keeps menu_actionsheet1; for example, the DOWNLOAD tab with status 0 returns it.
     * As a trace, GENERAL with status 6, no file and no favorite row gives menu_actionsheet1, the
     * same menu as a video that was never downloaded.
     */
    private int getActionSheetMenu(String videoId, MainTab mainTab) {

        int menuId = R.menu.menu_actionsheet1;
        // Built once before branching; only the status-6 branches of GENERAL, FAVORITE and
        // PLAYLIST read it.
        File videoFile = getVideoFile(videoId);

        if (AppConfig2.newMenuEnabled) {
            if (mainTab.equals(MainTab.GENERAL)) {
                if (getDownloadStatus(videoId) == 0) {
                    if(!isFavoriteVideo(videoId)){
                        menuId = R.menu.menu_actionsheet1;
                    }else{
                        menuId = R.menu.menu_actionsheet3;
                    }
                } else if (getDownloadStatus(videoId) == 3) {
                    if (isFavoriteVideo(videoId)) {
                        menuId = R.menu.menu_actionsheet4;
                    } else {
                        menuId = R.menu.menu_actionsheet2;
                    }
                } else if (getDownloadStatus(videoId) == 6) {
                    // Status 6 comes from the in-memory completedIds set, so the file can still be
                    // missing. In that case the status-0 menus are used instead.
                    if (toaster.fileExists(videoFile)) {
                        if (isFavoriteVideo(videoId)) {
                            menuId = R.menu.menu_actionsheet10;
                        } else {
                            menuId = R.menu.menu_actionsheet8;
                        }
                    } else {
                        if(!isFavoriteVideo(videoId)){
                            menuId = R.menu.menu_actionsheet1;
                        }else{
                            menuId = R.menu.menu_actionsheet3;
                        }
                    }
                }

            } else if (mainTab.equals(MainTab.DOWNLOAD)) {
                // On this tab a status-6 video gets its menu without a file check, unlike the
                // other tabs.
                if (getDownloadStatus(videoId) == 3) {
                    if (isFavoriteVideo(videoId)) {
                        menuId = R.menu.menu_actionsheet4;
                    } else {
                        menuId = R.menu.menu_actionsheet2;
                    }
                } else if (getDownloadStatus(videoId) == 6) {
                    if (isFavoriteVideo(videoId)) {
                        menuId = R.menu.menu_actionsheet9;
                    } else {
                        menuId = R.menu.menu_actionsheet7;
                    }
                }

            } else if (mainTab.equals(MainTab.FAVORITE)) {
                // The favorite flag is not consulted on this tab; only download status and file
                // presence decide.
                if (getDownloadStatus(videoId) == 0) {
                    menuId = R.menu.menu_actionsheet11;
                } else if (getDownloadStatus(videoId) == 3) {
                    menuId = R.menu.menu_actionsheet12;
                } else if (getDownloadStatus(videoId) == 6) {
                    if (toaster.fileExists(videoFile))
                        menuId = R.menu.menu_actionsheet14;
                    else
                        menuId = R.menu.menu_actionsheet11;
                }

            } else if (mainTab.equals(MainTab.PLAYLIST)) {

                if (getDownloadStatus(videoId) == 0) {
                    if (isFavoriteVideo(videoId)) {
                        menuId = R.menu.menu_actionsheet11;
                    } else {
                        menuId = R.menu.menu_actionsheet5;
                    }
                } else if (getDownloadStatus(videoId) == 3) {
                    if (isFavoriteVideo(videoId)) {
                        menuId = R.menu.menu_actionsheet12;
                    } else {
                        menuId = R.menu.menu_actionsheet6;
                    }
                } else if (getDownloadStatus(videoId) == 6) {
                    if (toaster.fileExists(videoFile)) {
                        if (isFavoriteVideo(videoId)) {
                            menuId = R.menu.menu_actionsheet14;
                        } else {
                            menuId = R.menu.menu_actionsheet13;
                        }
                    } else {
                        if (isFavoriteVideo(videoId)) {
                            menuId = R.menu.menu_actionsheet11;
                        } else {
                            menuId = R.menu.menu_actionsheet5;
                        }
                    }
                }
            }

        } else {
            // With the new menus off, download state is ignored. The DOWNLOAD tab and any other
            // tab not listed keep menu_actionsheet1.
            if (mainTab.equals(MainTab.GENERAL)) {
                if (isFavoriteVideo(videoId)) {
                    menuId = R.menu.menu_actionsheet10;
                } else {
                    menuId = R.menu.menu_actionsheet8;
                }

            } else if (mainTab.equals(MainTab.FAVORITE)) {
                menuId = R.menu.menu_actionsheet14;

            } else if (mainTab.equals(MainTab.PLAYLIST)) {
                if (isFavoriteVideo(videoId)) {
                    menuId = R.menu.menu_actionsheet14;
                } else {
                    menuId = R.menu.menu_actionsheet13;
                }
            }
        }
        return menuId;
    }

    /**
     * Builds the path AppConfig.token/<videoId>.mp4; for example, id "abc" gives token/abc.mp4. It
     * does not check that the file exists, and it depends on prepareCacheDirectory having set
     * token.
     */
    public File getVideoFile(String videoId) {
        return new File(AppConfig.token, videoId + ".mp4");
    }

    /**
     * Removes only the file. The t_video rows and the completedIds entry for the id are left as
     * they are.
     */
    public void deleteVideoFile(String videoId) {
        File videoFile = getVideoFile(videoId);
        if (toaster.fileExists(videoFile)) {
            videoFile.delete();
        }
    }

    /**
     * Receivers only get this if they are registered in the same process for the same action
     * string, because LocalBroadcastManager delivers in-process only.
     */
    private void broadcastDownloadStateChanged() {
        Intent intent = new Intent("BROADCAST_CHANGED_DOWNLOADSTATE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Fills global config from resources and device helpers. Each call also resets repeatMode to
     * the ALL_REPEAT ordinal, dropping any mode chosen earlier.
     */
    public void loadAppSettings() {

        AppConfig.apiKey = context.getString(R.string.google_api_key);
        AppConfig2.appVersion = toaster.getAppVersion();
        AppConfig2.systemInfo = toaster.getSystemInfo();
        AppConfig2.deviceId = toaster.getDeviceId();
        AppConfig2.repeatMode = RepeatMode.ALL_REPEAT.ordinal();
    }

    /**
     * Compares the default locale's language code with "ja"; for example, ja_JP gives true and
     * en_US gives false.
     */
    public boolean isJapaneseLocale() {
        final String language = Locale.getDefault().getLanguage();
        return language.equals("ja");
    }

    /**
     * Outside a Japanese locale the English privacy policy is preferred.
     */
    public boolean useAltPrivacyPolicy() {
        return !isJapaneseLocale();
    }

    /**
     * All four values must match exactly, so the same model reporting a different density or
     * height returns false.
     */
    public boolean isNexus5XDevice() {
        final String model = Build.MODEL;
        final int width = context.getResources().getDisplayMetrics().widthPixels;
        final int height = context.getResources().getDisplayMetrics().heightPixels;
        final int dpi = context.getResources().getDisplayMetrics().densityDpi;
        return model.equals("Nexus 5X") && dpi == 420 && width==1080 && height==1794;
    }


    /**
     * Premium or the remote flag enables it, but never while the YouTube player is in use.
     * isPlaybackLocked and isAutoPlayEnabled follow the same pattern.
     */
    public boolean isNextEnabled() {
        return (AppConfig2.premium || AppConfig2.nextEnabled) && !AppConfig2.useYoutubePlayer;
    }

    /**
     * Resets a row to "not downloaded". If a running task is paused, its paused() callback later
     * clears the map and set entries. The row state is reset here at once, the status-3 database
     * row is deleted, and the row is repainted at 0. A null item does nothing.
     */
    public void cancelDownload(Song selectedItem, SwipeMenuRecyclerView recyclerView, ListView listView, int position) {

        if (selectedItem != null) {
            BaseDownloadTask aTask = downloadTasks.get(selectedItem.video_id);
            // With a registered task and aTask.isRunning() true, the task is given pause(). Otherwise no
            // registered task exists, so the id is dropped from downloadingIds here.
            if (aTask != null && aTask.isRunning())
                aTask.pause();
            else {
                AppConfig2.downloadingIds.remove(selectedItem.video_id);
            }

            // Set before the pause callback arrives, so the model already reads as not downloaded
            // when the row is repainted below.
            selectedItem.download = 0;
            deleteDownloadingVideo(selectedItem.video_id);
            updateItemProgress(selectedItem, recyclerView, listView, position, 0);
        }
    }

    /**
     * Only the row in status 3 is removed. Completed, favorite or playlist rows for the same id
     * stay.
     */
    private void deleteDownloadingVideo(String videoId) {
        String[] items = {videoId, String.valueOf(3)};
        database.deleteRows("t_video", "f_vid=? AND f_download=?", items);
    }

    /**
     * Deletes every status-3 row regardless of video id. Any exception is printed and swallowed.
     */
    public void clearDownloadingVideos() {
        try {
            String[] items = {String.valueOf(3)};
            database.deleteRows("t_video", "f_download=?", items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the completed download rows (outside favorites and playlists) of videos whose file is
     * gone, and forgets them as completed.
     */
    public void handleMissingVideos(ArrayList<String> videoIds) {
        for (String videoId : videoIds) {
            String[] items = {videoId, String.valueOf(6)};
            database.deleteRows("t_video", "f_vid=? AND f_download=? AND f_favorite ISNULL AND f_playlist_id ISNULL", items);
            AppConfig2.completedIds.remove(videoId);
        }
    }

    /**
     * Enqueues the Retrofit call. On success it fills five AppConfig2 fields and calls onStart. A
     * network failure, or any exception while reading the body, switches to the ipapi.co lookup on
     * a new thread.
     */
    public void fetchGeoIp(PlaybackListener geoCallback) {

        this.geoCallback = geoCallback;
        ServicesManager.getGeoIpService().getGeoIp().enqueue(new Callback<GeoIpResponseModel>() {
            @Override
            public void onResponse(Call<GeoIpResponseModel> call, Response<GeoIpResponseModel> response) {
                try {
                    // A null body throws here, and the catch below treats that like a network
                    // failure.
                    AppConfig2.ip = response.body().getQuery();
                    AppConfig2.isp = response.body().getIsp();
                    AppConfig2.org = response.body().getOrg();
                    AppConfig2.countryName = response.body().getCountry();
                    AppConfig2.countryCode = response.body().getCountryCode();
                    if (VideoDownloadManager.this.geoCallback != null)
                        VideoDownloadManager.this.geoCallback.onStart();

                } catch (Exception exp) {
                    startIpFallbackLookup();
                }
            }

            @Override
            public void onFailure(Call<GeoIpResponseModel> call, Throwable t) {
                startIpFallbackLookup();
            }
        });
    }

    /**
     * A separate thread is used because fetchIpInfo does blocking network reads. Its geoCallback
     * calls therefore run on that worker thread, not the main thread.
     */
    private void startIpFallbackLookup() {
        new Thread(() -> fetchIpInfo()).start();
    }

    /**
     * Reads the whole response into one string. A body longer than 10 characters after trimming is
     * parsed with fastjson, and success sets ip, org, countryName and countryCode (isp is left
     * untouched) and then returns after onStart. A short body, a parse failure or an IOException
     * ends in onEnd when a callback is present.
     */
    private void fetchIpInfo() {
        try {
            URL url = new URL("https://ipapi.co/json/");
            URLConnection con = url.openConnection();
            con.setRequestProperty("User-Agent", "java-ipapi-client");
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())
            );

            String myIp;
            String inputLine;
            StringBuffer ip = new StringBuffer();
            while ((inputLine = in.readLine()) != null)
                ip.append(inputLine);

            in.close();
            myIp = ip.toString();
            // Bodies of 10 characters or fewer, such as "{}", skip parsing and go straight to
            // onEnd.
            if (myIp.trim().length() > 10) {
                try {
                    JSONObject jObject = JSON.parseObject(ip.toString());
                    AppConfig2.ip = jObject.getString("ip");
                    AppConfig2.org = jObject.getString("org");
                    AppConfig2.countryName = jObject.getString("country_name");
                    AppConfig2.countryCode = jObject.getString("country");
                    if (geoCallback != null)
                        geoCallback.onStart();

                    return;
                } catch (Exception e) {
                    // With a callback present, a parse failure falls through to the onEnd call
                    // below.
                    if(geoCallback==null)
                        return;
                }
            }

            if(geoCallback!=null)
                geoCallback.onEnd();

        } catch (IOException e) {
            if (geoCallback != null)
                geoCallback.onEnd();
        }
    }

    public void prefetchUrls(ArrayList<String> videoUrls) {
        for (int i = 0; i < videoUrls.size(); i++)
            prefetchUrl(videoUrls.get(i));
    }

    private void prefetchUrl(String videoUrl) {
    }

    /**
     * Reads every playlist ordered by f_order. Each row runs two more queries, one to count its
     * videos and one to pick a thumbnail.
     */
    public ArrayList<PlaylistInfo> getUserPlaylists() {

        final Cursor cursor = database.query(String.format("SELECT * FROM %s ORDER BY %s", "t_playlist", "f_order"));
        ArrayList<PlaylistInfo> playlists = new ArrayList<PlaylistInfo>();

        if (cursor != null) {
            PlaylistInfo playlist;

            while (cursor.moveToNext()) {

                int f_id = cursor.getInt(cursor.getColumnIndex("f_id"));
                int f_order = cursor.getInt(cursor.getColumnIndex("f_order"));
                int f_favorite = cursor.getInt(cursor.getColumnIndex("f_favorite"));
                String f_title = cursor.getString(cursor.getColumnIndex("f_title"));

                playlist = new PlaylistInfo();
                playlist.count = countVideosInPlaylist(f_id);
                playlist.thumbnail = getPlaylistThumbnail(f_id);

                playlist.user_playlist_id = f_id;
                playlist.user_playlist_order = f_order;
                playlist.user_playlist_favorite = f_favorite;
                playlist.user_playlist_title = f_title;

                // A row whose stored title equals this fixed Japanese literal is shown with
                // R.string.favorite outside a Japanese locale. The stored title itself is not
                // changed.
                if(!isJapaneseLocale() && f_title.equals("お気に入り")){
                    playlist.user_playlist_title = context.getString(R.string.favorite);
                }
                playlists.add(playlist);
            }
            cursor.close();
        }
        return playlists;
    }

    /**
     * Counts every t_video row carrying this playlist id, including favorite rows, because
     * addToFavorite stores the favorite playlist's id in f_playlist_id.
     */
    private int countVideosInPlaylist(int target_id) {
        return database.countRows(String.format("SELECT * FROM t_video WHERE f_playlist_id='%s'", target_id));
    }

    /**
     * Takes f_medium_thumb from the first row the query returns; the query has no ORDER BY. It
     * returns null when the playlist has no videos.
     */
    private String getPlaylistThumbnail(int playlistId) {

        String thumbnail = null;
        final Cursor cursor = database.query(String.format("SELECT * FROM t_video WHERE f_playlist_id='%s'", playlistId));

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                thumbnail = cursor.getString(cursor.getColumnIndex("f_medium_thumb"));
            }
            cursor.close();
        }
        return thumbnail;
    }

    /**
     * Rejects a name that exactly matches an existing title, then inserts the new playlist with
     * order max(f_order)+1; for example, existing orders 1 and 2 give order 3. A true result means
     * the max query returned a cursor; insertRow's own result is not checked.
     */
    public boolean createPlaylist(String name) {

        // Quotes in the typed name are doubled so the lookup stays valid SQL
        if (database.hasRows(String.format("SELECT * FROM t_playlist WHERE f_title='%s'", name.replace("'", "''")))) {
            toaster.showShortToast(context.getString(R.string.duplicate_playlist_name));
            return false;
        }

        String sql = String.format("SELECT %s FROM %s", "max(f_order)", "t_playlist");
        final Cursor cursor = database.query(sql);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int order = cursor.getInt(cursor.getColumnIndex("max(f_order)"));
                ContentValues playlist = new ContentValues();
                playlist.put("f_title", name);
                playlist.put("f_order", order + 1);
                playlist.put("f_favorite", 0);
                database.insertRow("t_playlist", playlist);
            }
            cursor.close();
            return true;
        }
        return false;
    }

    /**
     * Returns false when no playlist has this id. The t_video rows that reference the id are not
     * touched here.
     */
    public boolean deletePlaylist(int playlistId) {

        if (!database.hasRows(String.format("SELECT * FROM t_playlist WHERE f_id='%s'", playlistId))) {
            return false;
        } else {
            String[] items = {String.valueOf(playlistId)};
            return database.deleteRows("t_playlist", "f_id=?", items);
        }
    }

    /**
     * Acts only when t_playlist is completely empty, inserting the favorite playlist with order 1
     * and f_favorite 1. If other playlists exist, no favorite playlist is recreated. Exceptions
     * are ignored.
     */
    public void ensureFavoritePlaylist() {
        try {
            if (database != null) {
                if (!database.hasRows("select * from t_playlist")) {
                    ContentValues list = new ContentValues();
                    list.put("f_title", context.getString(R.string.favorite));
                    list.put("f_order", 1);
                    list.put("f_favorite", 1);
                    database.insertRow("t_playlist", list);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the f_id of the first playlist with f_favorite=1, or 0 when there is none. Callers
     * treat a value above 0 as "exists".
     */
    public int getFavoritePlaylistId() {

        String sql = String.format("SELECT * FROM %s WHERE f_favorite=1", "t_playlist");
        int playlistId = 0;

        final Cursor cursor = database.query(sql);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                playlistId = cursor.getInt(cursor.getColumnIndex("f_id"));
            }
            cursor.close();
        }
        return playlistId;
    }

    /**
     * Does nothing when no favorite playlist exists. Only the favorite row of this video in that
     * playlist is deleted.
     */
    public void removeFromFavoritePlaylist(String videoId) {
        final int playlistId = getFavoritePlaylistId();
        if (playlistId > 0) {

            String[] items = {String.valueOf(playlistId), videoId, String.valueOf(1)};
            database.deleteRows("t_video", "f_playlist_id=? AND f_vid=? AND f_favorite=?", items);
        }
    }

    /**
     * The FAVORITE event is logged before any check, so it is logged even for duplicates or when
     * no favorite playlist exists. A new row is inserted only if the favorite playlist does not
     * already hold this video id. Toasts appear only when isSilently is true; with false, each
     * outcome returns without a message.
     */
    public void addToFavorite(Song selectedSong, boolean isSilently) {

        analytics.logMusicItem(selectedSong.video_id, selectedSong.title, "FAVORITE");
        int favoritePlaylistId = getFavoritePlaylistId();
        if (favoritePlaylistId > 0) {

            String sql = String.format("SELECT * FROM t_video WHERE f_playlist_id=%d AND f_favorite=1 AND f_vid=%s", favoritePlaylistId, quoteSql(selectedSong.video_id));
            if (!database.hasRows(sql)) {

                ContentValues values = new ContentValues();
                values.put("f_title", selectedSong.title);
                values.put("f_vid", selectedSong.video_id);
                values.put("f_small_thumb", selectedSong.small_thumb);
                values.put("f_medium_thumb", selectedSong.medium_thumb);
                values.put("f_big_thumb", selectedSong.big_thumb);
                values.put("f_playlist_id", favoritePlaylistId);
                values.put("f_favorite", 1);
                boolean success = database.insertRow("t_video", values);
                if (success) {

                    if (!isSilently)
                        return;
                    toaster.showShortToast(context.getString(R.string.success_addvideo_tofavorite));
                } else {
                    if (!isSilently)
                        return;
                    toaster.showShortToast(context.getString(R.string.failure_operation));
                }

            } else {
                if (!isSilently)
                    return;
                toaster.showShortToast(context.getString(R.string.already_existin_favorite));
            }
        }
    }

    /**
     * A null list, a negative or out-of-range index, or an empty list returns at once; for
     * example, index 3 in a 3-item list does nothing. Choosing the video that is already current
     * in the built-in player resumes it instead of restarting. Otherwise the whole list and the
     * index are sent to the chosen player activity.
     */
    public void playVideoAt(ArrayList<Song> songs, int index) {

        if (songs == null || index < 0)
            return;

        if(songs.size()==0)
            return;

        if (index >= songs.size())
            return;

        final Song vObject = songs.get(index);
        if (AppConfig2.currentVideoId != null && AppConfig2.currentVideoId.equals(vObject.video_id) && !AppConfig2.useYoutubePlayer) {
            resumeCurrentVideo();

        } else {

            // Internal playback is stopped before the new list is handed to VideoPlayerActivity.
            // The YouTube player path leaves it running.
            if(!AppConfig2.useYoutubePlayer)
                AppComponent.getInstance().stopPlayback();

            // The caller's simple class name travels in the bundle for the built-in player only.
            final String className = context.getClass().getSimpleName();
            // The bundle gets its own ArrayList, so later adds or removes on the caller's list do
            // not change what is passed.
            final ArrayList<Song> videoList = new ArrayList<Song>(songs);

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("INTENT_KEY_ARRAY_LIST", videoList);
            bundle.putInt("INTENT_KEY_INDEX", index);
            if(!AppConfig2.useYoutubePlayer){
                bundle.putString("INTENT_KEY_FROM_ANYCLASS", className);
            }

            Intent videoPlayerIntent;
            if(AppConfig2.useYoutubePlayer)
               videoPlayerIntent = new Intent(context, YoutubePlayerActivity.class);
            else
               videoPlayerIntent = new Intent(context, VideoPlayerActivity.class);

            videoPlayerIntent.putExtra("INTENT_KEY_BUNDLE_DATA", bundle);

            if(AppConfig2.useYoutubePlayer){
                analytics.logAccess("PLAY_VIDEO");
            }else{
                analytics.logMusicItem(songs.get(index).video_id, songs.get(index).title, "PLAY");
            }
            context.startActivity(videoPlayerIntent);
        }
    }

    public boolean isPlaybackLocked() {
        return (AppConfig2.premium || AppConfig2.playbackLockFlag) && !AppConfig2.useYoutubePlayer;
    }

    /**
     * Both the user's stored preference and the remote flag must be true.
     */
    public boolean isBackgroundPlayEnabled() {
        return preferences.getBoolean("PREF_KEY_BGPLAY_SETTING") && AppConfig2.bgPlayEnabled;
    }

    /**
     * A trial counts as premium here, unlike isNextEnabled, isPlaybackLocked and
     * isAutoPlayEnabled, which check AppConfig2.premium alone.
     */
    public boolean isPremium() {
        return AppConfig2.premium || AppConfig2.premiumTrial;
    }

    public boolean isAutoPlayEnabled() {
        return (AppConfig2.premium || AppConfig2.autoPlayEnabled) && !AppConfig2.useYoutubePlayer;
    }

    public boolean isAdEnabled() {
        return AppConfig2.wholeAdValid && !AppConfig2.hideAds;
    }

    public boolean isListAdEnabled() {
        return AppConfig2.adListValid;
    }

    public boolean isBottomBannerAdEnabled() {
        return AppConfig2.adBannerValid;
    }

    public boolean isFullscreenAdEnabled() {
        return AppConfig2.adFullscreenValid;
    }

    public boolean isBannerAdEnabled() {
        return AppConfig2.adRectangleValid;
    }

    /**
     * Loads the bottom banner of the activity this manager was made with, as the activities do
     * inline. The banner stays hidden until an ad has loaded.
     */
    public void setupBottomBanner() {
        // The banner id is looked up in the activity's layout. Screens without it return at the
        // null check.
        if (!isBottomBannerAdEnabled())
            return;

        final PublisherAdView bannerView = ((Activity) context).findViewById(R.id.app_bottom_banner_adview);
        if (bannerView == null)
            return;

        final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        bannerView.loadAd(adRequest);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Each failure triggers another loadAd with the same request, with no delay or
                // retry count.
                bannerView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {
                bannerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Needs a non-empty current URL and a current id. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
     * existing VideoPlayerActivity in the task forward instead of stacking a new one, and no list
     * extras are sent.
     */
    public void resumeCurrentVideo() {
        if (AppConfig2.currentVideoUrl == null || AppConfig2.currentVideoUrl.length() == 0 || AppConfig2.currentVideoId == null)
            return;

        final String className = context.getClass().getSimpleName();
        Intent resumePlayerIntent = new Intent(context, VideoPlayerActivity.class);
        resumePlayerIntent.putExtra("INTENT_KEY_FROM_ANYCLASS", className);
        resumePlayerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(resumePlayerIntent);
    }

    /**
     * Builds a copy of the list with a null inserted at each adapter position whose view type is
     * 0, so indices line up with the adapter's rows, and returns the first index whose id matches,
     * or -1. Example: count 5, type 0 at position 1, list [A,B,C,D] becomes [A,null,B,C,D], so B
     * gives 2. A type-0 position beyond the list built so far makes add throw
     * IndexOutOfBoundsException.
     */
    public int findVideoIndex(String videoId, ArrayList<Song> videoList, jp.co.imobile.sdkads.android.i nativeAdAdapter) {
        int totalCount = nativeAdAdapter.getCount();
        ArrayList<Song> tVideoList = new ArrayList<Song>(videoList);
        // Ad rows are placeholders so positions match the adapter
        for (int i = 0; i < totalCount; i++) {
            if (nativeAdAdapter.getItemViewType(i) == 0)
                tVideoList.add(i, null);
        }

        int findIndex = -1;
        for (int idx = 0, len = tVideoList.size(); idx < len; idx++) {
            Song vObject = tVideoList.get(idx);
            if (vObject == null)
                continue;
            if (vObject.video_id.equals(videoId)) {
                findIndex = idx;
                break;
            }
        }
        return findIndex;
    }

    /**
     * The item and its thumbnail are read in one try. If the row's holder is null because it is
     * off screen, the item is already set when getThumbnailDrawable throws, so the sheet still
     * opens with the default cover. If getItem itself throws, selectedItem stays null and no sheet
     * is shown.
     */
    public void showRecyclerActionSheet(SwipeMenuRecyclerView recyclerView, int position, MenuItem.OnMenuItemClickListener menuItemClick, DialogInterface.OnDismissListener menuDismissListener, MainTab mainTab) {

        Song selectedItem = null;
        Drawable thumbnail;

        try {
            final RVideoListAdapter.ItemViewHolder itemHolder = getRecyclerItemHolder(recyclerView, position);
            selectedItem = ((RVideoListAdapter) recyclerView.getOriginAdapter()).getItem(position);
            thumbnail = itemHolder.getThumbnailDrawable();

        } catch (Exception exception) {
            thumbnail = null;
        }

        if (selectedItem != null) {
            BottomSheet.Builder builder = new BottomSheet.Builder((Activity) context);
            if (thumbnail != null)
                builder.icon(thumbnail);
            else
                builder.icon(R.drawable.ic_default_cover_medium);

            builder.title(selectedItem.title);
            // The menu depends on the live download and favorite state at the moment of the tap,
            // through getActionSheetMenu.
            builder.sheet(getActionSheetMenu(selectedItem.video_id, mainTab));
            builder.listener(menuItemClick);
            final BottomSheet dialog = builder.build();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(menuDismissListener);
            dialog.show();
        }
    }

    /**
     * Same sheet as the recycler version, but the id and title come from the caller. The thumbnail
     * lookup runs before the id check, and a null or empty id shows nothing.
     */
    public void showListActionSheet(ListView listView, String videoId, String videoTitle, int position, MenuItem.OnMenuItemClickListener menuItemClick, DialogInterface.OnDismissListener menuDismissListener, MainTab mainTab) {

        Drawable thumbnail = null;

        try {
            final LVideoListAdapter.ItemViewHolder itemHolder = getListItemHolder(listView, position);
            thumbnail = itemHolder.getThumbnailDrawable();

        } catch (Exception ex) {
            thumbnail = null;
        }

        if (videoId == null || videoId.isEmpty())
            return;

        BottomSheet.Builder builder = new BottomSheet.Builder((Activity) context);
        if (thumbnail != null)
            builder.icon(thumbnail);
        else
            builder.icon(R.drawable.ic_default_cover_medium);

        builder.title(videoTitle);
        builder.sheet(getActionSheetMenu(videoId, mainTab));
        builder.listener(menuItemClick);
        final BottomSheet dialog = builder.build();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(menuDismissListener);
        dialog.show();
    }

    /**
     * Maps the in-memory sets to 0 (neither), 3 (downloading) or 6 (completed). The completed
     * check runs last, so an id in both sets gives 6.
     */
    public int getDownloadStatus(String videoId) {

        int status = 0;
        if (AppConfig2.downloadingIds.contains(videoId))
            status = 3;

        if (AppConfig2.completedIds.contains(videoId))
            status = 6;

        return status;
    }

    /**
     * Requires both status 6 and the file on disk; a completed id whose file was deleted returns
     * false.
     */
    public boolean isVideoDownloaded(String videoId) {
        return getDownloadStatus(videoId) == 6 && toaster.fileExists(getVideoFile(videoId));
    }

    /**
     * Any t_video row with f_favorite=1 for this id counts, whichever playlist it belongs to.
     */
    public boolean isFavoriteVideo(String videoId) {
        final String SQL = "SELECT * FROM t_video WHERE f_vid=" + quoteSql(videoId) + " AND f_favorite=1";
        return database.hasRows(SQL);
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles inner quotes; for example, ab'c
     * becomes 'ab''c'. A null value becomes the string "null" via String.valueOf before quoting.
     */
    private static String quoteSql(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Reads items[].snippet for title, position, thumbnails and resourceId. The video id comes
     * from an "id" object that has more than one key, or else from resourceId when it has more
     * than one key. Any exception stops the loop and returns the songs parsed so far; a missing
     * snippet, for example, ends parsing at that item.
     */
    public ArrayList<Song> parseSongs(JSONObject jObject) {

        ArrayList<Song> videoList = new ArrayList<Song>();
        try {
            JSONArray jArray = jObject.getJSONArray("items");
            for (int i = 0, len = jArray.size(); i < len; i++) {
                Song vObject = new Song();
                JSONObject jData = jArray.getJSONObject(i);
                JSONObject jSnippet = jData.getJSONObject("snippet");
                JSONObject jThumbs = jSnippet.getJSONObject("thumbnails");
                JSONObject jResource = jSnippet.getJSONObject("resourceId");
                vObject.title = jSnippet.getString("title");
                if (jSnippet.containsKey("position"))
                    vObject.pos = jSnippet.getIntValue("position");

                if (jData.containsKey("id") && jData.get("id") instanceof JSONObject) {
                    JSONObject jId = jData.getJSONObject("id");
                    if (jId != null) {
                        if (jId.size() > 1)
                            vObject.video_id = jId.getString("videoId");
                    }
                }

                if (jResource != null && jResource.size() > 1) {
                    if (vObject.video_id == null)
                        vObject.video_id = jResource.getString("videoId");
                }

                // rank is derived from pos and the first character's code. With pos 0 it is the
                // sum mod 2; for example, id "a" (97) gives 1. Otherwise it is the sum mod 4 minus
                // 1; for example, pos 5 with "a" gives 102 mod 4 - 1 = 1.
                if (vObject.video_id != null && vObject.video_id.length() > 0) {
                    if (vObject.pos == 0)
                        vObject.rank = (vObject.pos + vObject.video_id.charAt(0)) % 2;
                    else
                        vObject.rank = (vObject.pos + vObject.video_id.charAt(0)) % 4 - 1;

                    // Only pos 99 with rank 1 is lifted to 2; for example, pos 99 with id "c" (99)
                    // gives 198 mod 4 - 1 = 1, which becomes 2.
                    if (vObject.pos == 99 && vObject.rank == 1) {
                        vObject.rank = 2;
                    }
                }

                // The later blocks override the earlier ones. When "high" exists, big_thumb and
                // medium_thumb end as high and small_thumb as medium; "standard" survives only
                // without high. "default" only fills gaps; for example, with only standard and
                // default, big is standard and medium and small are default.
                if (jThumbs != null) {
                    String[] keys = {"standard", "high", "medium", "default"};
                    JSONObject jStandard = jThumbs.getJSONObject(keys[0]);
                    JSONObject jHigh = jThumbs.getJSONObject(keys[1]);
                    JSONObject jMedium = jThumbs.getJSONObject(keys[2]);
                    JSONObject jDefault = jThumbs.getJSONObject(keys[3]);

                    if (jStandard != null) {
                        vObject.big_thumb = jStandard.getString("url");
                        if (jHigh != null)
                            vObject.medium_thumb = jHigh.getString("url");
                        if (jMedium != null)
                            vObject.small_thumb = jMedium.getString("url");
                    }

                    if (jHigh != null) {
                        vObject.big_thumb = jHigh.getString("url");
                        vObject.medium_thumb = jHigh.getString("url");
                        if (jMedium != null)
                            vObject.small_thumb = jMedium.getString("url");
                    }

                    if (jMedium != null) {
                        if (vObject.big_thumb == null)
                            vObject.big_thumb = jMedium.getString("url");
                        if (vObject.medium_thumb == null)
                            vObject.medium_thumb = jMedium.getString("url");
                        vObject.small_thumb = jMedium.getString("url");
                    }

                    if (jDefault != null) {
                        if (vObject.big_thumb == null)
                            vObject.big_thumb = jDefault.getString("url");
                        if (vObject.medium_thumb == null)
                            vObject.medium_thumb = jDefault.getString("url");
                        if (vObject.small_thumb == null)
                            vObject.small_thumb = jDefault.getString("url");
                    }
                }
                videoList.add(vObject);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return videoList;
    }

    /**
     * Syncs each item's download and progress fields with the global state, then notifies the
     * adapter once. Status 0 items are removed when removeNotPlayableItem is set. A status-6 item
     * whose file is missing matches no branch and keeps its old values. Any exception is
     * swallowed, so a partial refresh can go unnoticed.
     */
    public void refreshRecyclerStatus(ArrayList<Song> videoList, SwipeMenuRecyclerView recyclerView, boolean removeNotPlayableItem) {

        try {
            if (videoList == null || videoList.size() == 0 || recyclerView == null)
                return;

            RVideoListAdapter aAdapter = (RVideoListAdapter) recyclerView.getOriginAdapter();
            for (int index = 0; index < videoList.size(); index++) {

                Song vObject = videoList.get(index);
                int downloadStatus = getDownloadStatus(vObject.video_id);

                if (downloadStatus == 0) {
                    if (removeNotPlayableItem) {
                        // Stepping the index back after removal makes the loop revisit the slot
                        // the next item shifted into. Example: [A(0), B(6)] removes A at 0, goes
                        // to -1, and the loop's ++ visits B at 0.
                        videoList.remove(index);
                        index--;
                    } else {
                        vObject.progress = 0;
                        vObject.download = 0;
                    }

                } else if (isVideoDownloaded(vObject.video_id)) {
                    vObject.progress = 100;
                    vObject.download = 6;

                } else if (downloadStatus == 3) {
                    vObject.download = 3;

                    // A downloading item whose task has already connected is re-tagged to this
                    // recycler and data index, so later progress callbacks repaint this list.
                    // Without a task yet, progress 1 marks it as started.
                    if (downloadTasks.size() > 0 && downloadTasks.containsKey(vObject.video_id)) {
                        BaseDownloadTask aTask = downloadTasks.get(videoList.get(index).video_id);

                        aTask.setTag(SourceType.RVIEW.ordinal(), recyclerView);
                        // Clearing the list-view tag keeps the task from holding on to an old
                        // ListView once it reports to this recycler.
                        aTask.setTag(SourceType.LVIEW.ordinal(), null);
                        // Stored as the data index; isRecyclerPositionVisible and
                        // getRecyclerItemHolder add the header count when they use it.
                        aTask.setTag(SourceType.INDEX.ordinal(), index);
                        aTask.setTag(SourceType.DATA.ordinal(), videoList.get(index));

                    } else
                        vObject.progress = 1;
                }
            }

            if (aAdapter != null)
                aAdapter.notifyDataSetChanged();

        } catch (Exception exp) {
        }
    }

    /**
     * Same sync as refreshRecyclerStatus but with no removal, and the task's index tag includes
     * the ListView header count, because ListView positions count header rows. A task can only be
     * re-tagged with a non-null listView; otherwise the exception is swallowed.
     */
    public void refreshListStatus(ArrayList<Song> videoList, ListView listView, LVideoListAdapter aAdapter) {

        try {
            if (videoList == null || videoList.size() == 0 || aAdapter == null)
                return;

            for (int index = 0; index < videoList.size(); index++) {
                Song vObject = videoList.get(index);
                if (getDownloadStatus(vObject.video_id) == 0) {
                    vObject.progress = 0;
                    vObject.download = 0;

                } else if (isVideoDownloaded(vObject.video_id)) {
                    vObject.progress = 100;
                    vObject.download = 6;

                } else if (getDownloadStatus(vObject.video_id) == 3) {
                    vObject.download = 3;

                    if (downloadTasks.size() > 0 && downloadTasks.containsKey(vObject.video_id)) {

                        BaseDownloadTask aTask = downloadTasks.get(videoList.get(index).video_id);
                        aTask.setTag(SourceType.RVIEW.ordinal(), null);
                        aTask.setTag(SourceType.LVIEW.ordinal(), listView);
                        // Example: one header and data index 2 give list position 3.
                        aTask.setTag(SourceType.INDEX.ordinal(), listView.getHeaderViewsCount() + index);
                        aTask.setTag(SourceType.DATA.ordinal(), videoList.get(index));

                    } else
                        vObject.progress = 1;
                }
            }

            aAdapter.notifyDataSetChanged();

        } catch (Exception exp) {
        }
    }

    /**
     * Like refreshListStatus, but the index stored on a task is looked up with findVideoIndex so
     * it also counts the rows of type 0. The adapter argument is notified at the end.
     */
    public void refreshListStatusWithAd(ArrayList<Song> videoList, ListView listView, jp.co.imobile.sdkads.android.i nativeAdAdapter) {

        try {
            if (videoList == null || videoList.size() == 0 || nativeAdAdapter == null)
                return;

            for (int index = 0; index < videoList.size(); index++) {
                Song vObject = videoList.get(index);
                if (getDownloadStatus(vObject.video_id) == 0) {
                    vObject.progress = 0;
                    vObject.download = 0;

                } else if (isVideoDownloaded(vObject.video_id)) {
                    vObject.progress = 100;
                    vObject.download = 6;

                } else if (getDownloadStatus(vObject.video_id) == 3) {
                    vObject.download = 3;

                    if (downloadTasks.size() > 0 && downloadTasks.containsKey(vObject.video_id)) {
                        // A -1 from findVideoIndex yields headers minus 1, a position that need
                        // not belong to this video.
                        int realIndex = findVideoIndex(vObject.video_id, videoList, nativeAdAdapter) + listView.getHeaderViewsCount();
                        BaseDownloadTask aTask = downloadTasks.get(videoList.get(index).video_id);
                        aTask.setTag(SourceType.RVIEW.ordinal(), null);
                        aTask.setTag(SourceType.LVIEW.ordinal(), listView);
                        aTask.setTag(SourceType.INDEX.ordinal(), realIndex);
                        aTask.setTag(SourceType.DATA.ordinal(), videoList.get(index));

                    } else
                        vObject.progress = 1;
                }
            }

            nativeAdAdapter.notifyDataSetChanged();

        } catch (Exception exp) {
        }
    }

    /**
     * Returns the categories stored for one country, ordered by f_id. Null columns leave the
     * PlaylistInfo defaults in place, and count is read as an int whether or not it was null.
     */
    public ArrayList<PlaylistInfo> getCategoriesByCountry(String countryName) {

        ArrayList<PlaylistInfo> playlists = new ArrayList<PlaylistInfo>();
        String sqlCategory = "SELECT * FROM t_category WHERE f_country=" + quoteSql(countryName) + " ORDER BY f_id";
        Cursor cursor = database.query(sqlCategory);
        if (cursor != null) {
            PlaylistInfo playlist;
            while (cursor.moveToNext()) {
                final int count = cursor.getInt(cursor.getColumnIndex("f_count"));
                final String country = cursor.getString(cursor.getColumnIndex("f_country"));
                final String thumbnail = cursor.getString(cursor.getColumnIndex("f_thumbnail"));
                final String englishName = cursor.getString(cursor.getColumnIndex("f_englishname"));
                final String japanName = cursor.getString(cursor.getColumnIndex("f_japanname"));
                final String playlistId = cursor.getString(cursor.getColumnIndex("f_playlist_id"));

                playlist = new PlaylistInfo();
                playlist.count = count;
                if (country != null)
                    playlist.country = country;
                if (thumbnail != null)
                    playlist.thumbnail = thumbnail;
                if (englishName != null)
                    playlist.english_name = englishName;
                if (japanName != null)
                    playlist.japan_name = japanName;
                if (playlistId != null)
                    playlist.playlist_id = playlistId;
                playlists.add(playlist);
            }
            cursor.close();
        }
        return playlists;
    }

    public void prepareDatabase() {
        if (database != null)
            database.prepareDatabase();
    }

    /**
     * Creates the video folder under the app's internal files directory (mkdir makes only the last
     * level), points AppConfig.token at it, and deletes any file whose name contains ".temp". If
     * the path exists but is not a directory, token stays unchanged. Exceptions, including a null
     * listFiles result, are ignored.
     */
    public void prepareCacheDirectory() {
        try {
            File cacheDir = new File(context.getFilesDir(), AppConfig.userVideoDir);
            if (!cacheDir.exists())
                cacheDir.mkdir();
            if (cacheDir.isDirectory()) {
                AppConfig.token = cacheDir.getAbsolutePath();
                File[] tempFiles = cacheDir.listFiles((File file, String fileName) -> isTempFile(file, fileName));
                for (File file : tempFiles)
                    file.delete();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Matches ".temp" anywhere in the name, so both "x.mp4.temp" and "a.temp.mp4" are deleted.
     */
    private static boolean isTempFile(File f, String fileName) {
        return fileName.contains(".temp");
    }

    /**
     * Collects up to 5 distinct thumbnail strings, in f_id order, from download rows outside
     * favorites and playlists. Medium is preferred, then small, then "". Downloading rows always
     * qualify; completed rows need their file on disk.
     */
    public ArrayList<String> getRecentThumbnails() {
        ArrayList<String> videos = new ArrayList<String>();
        String sql = "SELECT * FROM t_video WHERE f_favorite ISNULL AND f_playlist_id ISNULL AND (f_download=3 OR f_download=6) ORDER BY f_id";
        final Cursor cursor = database.query(sql);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                String vid = cursor.getString(cursor.getColumnIndex("f_vid"));
                String smallThumb = cursor.getString(cursor.getColumnIndex("f_small_thumb"));
                String mediumThumb = cursor.getString(cursor.getColumnIndex("f_medium_thumb"));
                String thumbnail = mediumThumb != null ? mediumThumb : smallThumb != null ? smallThumb : "";
                int downloadState = cursor.getInt(cursor.getColumnIndex("f_download"));

                if (downloadState == 3) {
                    if (!videos.contains(thumbnail))
                        videos.add(thumbnail);

                } else if (downloadState == 6) {
                    if (!videos.contains(thumbnail) && toaster.fileExists(getVideoFile(vid)))
                        videos.add(thumbnail);
                }

                if (videos.size() >= 5)
                    break;
            }
            cursor.close();
        }
        return videos;
    }

    /**
     * Both ends are inclusive, and the positions include header rows, which is why callers pass
     * header-adjusted indices for lists.
     */
    private boolean isListPositionVisible(ListView listView, int position) {
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        return firstVisible <= position && position <= lastVisible;
    }

    private boolean isRecyclerPositionVisible(SwipeMenuRecyclerView recyclerView, int position) {
        // The cast requires the recycler to use a LinearLayoutManager; any other layout manager
        // throws ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // The layout positions count the header rows, as in getRecyclerItemHolder.
        position += recyclerView.getHeaderItemCount();
        return firstVisible <= position && position <= lastVisible;
    }

    private LVideoListAdapter.ItemViewHolder getListItemHolder(ListView listView, int index) {
        if (isJapaneseLocale()) {
            isAutoPlayEnabled();
        }
        // The row view comes from toaster.getListItemView, and its tag must be the adapter's
        // ItemViewHolder or the cast throws.
        final View itemView = toaster.getListItemView(index, listView);
        return (LVideoListAdapter.ItemViewHolder) itemView.getTag();
    }

    private RVideoListAdapter.ItemViewHolder getRecyclerItemHolder(SwipeMenuRecyclerView recyclerView, int position) {
        // Returns null when that row is not currently laid out.
        return (RVideoListAdapter.ItemViewHolder) recyclerView.findViewHolderForLayoutPosition(position + recyclerView.getHeaderItemCount());
    }

    /**
     * Always stores progress on the model. The row is repainted only when its position is visible,
     * and a recycler takes precedence when both views are given.
     */
    private void updateItemProgress(Song selectedItem, SwipeMenuRecyclerView recyclerView, ListView listView, int index, int progress) {
        if (selectedItem != null) {
            selectedItem.progress = progress;
            if (recyclerView != null) {
                if (isRecyclerPositionVisible(recyclerView, index)) {
                    RVideoListAdapter.ItemViewHolder itemHolder = getRecyclerItemHolder(recyclerView, index);
                    if (itemHolder != null)
                        itemHolder.updateProgress(progress, selectedItem);
                }
            } else if (listView != null) {
                if (isListPositionVisible(listView, index)) {
                    LVideoListAdapter.ItemViewHolder itemHolder = getListItemHolder(listView, index);
                    if (itemHolder != null)
                        itemHolder.updateDownloadProgress(progress, selectedItem);
                }
            }
        }
    }

    /**
     * Reads the index, Song and view tags from the task. The INDEX tag must be set, since unboxing
     * a null throws. A null RVIEW tag fails the instanceof check, so the ListView branch runs;
     * there the index already includes header rows.
     */
    private void updateProgress(BaseDownloadTask task, int progress) {

        int index = (Integer) task.getTag(SourceType.INDEX.ordinal());
        Song vObject = (Song) task.getTag(SourceType.DATA.ordinal());

        if (task.getTag(SourceType.RVIEW.ordinal()) instanceof SwipeMenuRecyclerView) {
            final SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) task.getTag(SourceType.RVIEW.ordinal());
            if (vObject != null && recyclerView != null) {
                vObject.progress = progress;
                if (isRecyclerPositionVisible(recyclerView, index)) {
                    RVideoListAdapter.ItemViewHolder itemHolder = getRecyclerItemHolder(recyclerView, index);
                    if (itemHolder != null)
                        itemHolder.updateProgress(progress, vObject);
                }
            }
        } else if (task.getTag(SourceType.LVIEW.ordinal()) instanceof ListView) {
            final ListView listView = (ListView) task.getTag(SourceType.LVIEW.ordinal());
            if (vObject != null && listView != null) {
                vObject.progress = progress;
                if (isListPositionVisible(listView, index)) {
                    LVideoListAdapter.ItemViewHolder itemHolder = getListItemHolder(listView, index);
                    if (itemHolder != null)
                        itemHolder.updateDownloadProgress(progress, vObject);
                }
            }
        }
    }

    private void startDownload(Song selectedItem, String downloadUrl, String fileSavePath, SwipeMenuRecyclerView recyclerView, ListView listView, int index) {

        // Progress is reported at most 300 times per task with a 400 ms minimum speed interval.
        // setPath with false treats the path as the file itself, not a folder. The tags let every
        // callback find its row, and the task only joins downloadTasks in connected().
        BaseDownloadTask aTask = FileDownloader.getImpl()
                .create(downloadUrl)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(SourceType.RVIEW.ordinal(), recyclerView)
                .setTag(SourceType.LVIEW.ordinal(), listView)
                .setTag(SourceType.INDEX.ordinal(), index)
                .setTag(SourceType.DATA.ordinal(), selectedItem)
                .setPath(fileSavePath, false);

        aTask.setListener(new FileDownloadSampleListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean fromBeginning, int soFarBytes, int totalBytes) {
                super.connected(task, etag, fromBeginning, soFarBytes, totalBytes);

                Song vObject = (Song) task.getTag(SourceType.DATA.ordinal());
                if (vObject != null) {

                    // The task is registered only if the video is still marked as downloading. If
                    // it was cancelled in the meantime, the task gets the same pause() call that
                    // cancelDownload makes.
                    if (getDownloadStatus(vObject.video_id) == 3) {
                        vObject.download = 3;
                        if (downloadTasks.containsKey(vObject.video_id))
                            downloadTasks.remove(vObject.video_id);

                        downloadTasks.put(vObject.video_id, task);
                        if (!AppConfig2.downloadingIds.contains(vObject.video_id))
                            AppConfig2.downloadingIds.add(vObject.video_id);

                    } else {
                        task.pause();
                    }
                }

                // Broadcasts only when a connection starts with less than a sixth already
                // downloaded. For example, total 600 and 50 received broadcasts, while resuming at
                // 300 does not. Because of integer division, a total under 6 bytes never
                // broadcasts.
                if (soFarBytes < (totalBytes / 6))
                    broadcastDownloadStateChanged();
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);

                // A dropped connection restarts the same download
                if ("unexpected end of stream".equalsIgnoreCase(e.getMessage())) {

                    if (task == null)
                        return;

                    // The retry reuses the old task's URL, path, tags and row, and drops the old
                    // task from the map first so the new task registers itself in connected().
                    String downloadUrl = task.getUrl();
                    SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) task.getTag(SourceType.RVIEW.ordinal());
                    ListView listView = (ListView) task.getTag(SourceType.LVIEW.ordinal());
                    int index = (Integer) task.getTag(SourceType.INDEX.ordinal());
                    Song selectedItem = (Song) task.getTag(SourceType.DATA.ordinal());
                    String fileSavePath = task.getPath();
                    if (selectedItem != null) {
                        downloadTasks.remove(selectedItem.video_id);
                        startDownload(selectedItem, downloadUrl, fileSavePath, recyclerView, listView, index);
                    }

                } else {
                    if (task == null)
                        return;

                    // Other errors repaint the row at 0, drop the status-3 row and the in-memory
                    // entries, show a failure toast and broadcast the change.
                    updateProgress(task, 0);
                    Song vObject = (Song) task.getTag(SourceType.DATA.ordinal());
                    if (vObject != null) {

                        deleteDownloadingVideo(vObject.video_id);

                        downloadTasks.remove(vObject.video_id);
                        AppConfig2.downloadingIds.remove(vObject.video_id);
                        vObject.download = 0;

                        String sMessage = context.getString(R.string.download_failure);
                        toaster.showDownloadFinishToast(vObject.small_thumb, vObject.title, sMessage, false);
                    }
                    broadcastDownloadStateChanged();
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);

                Song vObject = (Song) task.getTag(SourceType.DATA.ordinal());
                if (vObject != null && getDownloadStatus(vObject.video_id) == 3) {
                    vObject.download = 3;
                    // Percent is computed in float and truncated; for example, 3,000,000 of
                    // 12,000,000 gives 25. Values of 1 or less are not repainted, so the
                    // placeholder 1 set by beginDownload stays until real progress passes it.
                    int progress = (int) (((float) soFarBytes / totalBytes) * 100f);
                    if (progress > 1)
                        updateProgress(task, progress);

                } else {
                    // A video no longer at status 3 was cancelled while running, so the task is
                    // paused and its paused() callback clears it.
                    task.pause();
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // Repaints at 100, converts the database row from status 3 to 6, and moves the id
                // from downloadingIds to completedIds. decrementDownloadCount runs even when the
                // Song tag is missing.
                updateProgress(task, 100);
                Song vObject = (Song) task.getTag(SourceType.DATA.ordinal());
                if (vObject != null) {

                    markVideoCompleted(vObject);

                    if (!AppConfig2.completedIds.contains(vObject.video_id))
                        AppConfig2.completedIds.add(vObject.video_id);

                    AppConfig2.downloadingIds.remove(vObject.video_id);
                    downloadTasks.remove(vObject.video_id);
                    vObject.download = 6;
                    String sMessage = context.getString(R.string.download_completed);
                    toaster.showDownloadFinishToast(vObject.small_thumb, vObject.title, sMessage, false);
                }
                analytics.decrementDownloadCount();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);

                // Runs for pauses from cancelDownload, connected() and progress(). It resets the
                // row to 0 and removes the id from the task map and the downloading set, but the
                // database row is left as is.
                updateProgress(task, 0);
                Song vObject = (Song) task.getTag(SourceType.DATA.ordinal());
                if (vObject != null) {
                    vObject.download = 0;
                    downloadTasks.remove(vObject.video_id);
                    AppConfig2.downloadingIds.remove(vObject.video_id);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                super.warn(task);

                // Only shows a long failure toast; no state, row or map entry is changed here.
                String sMessage = context.getString(R.string.download_failure);
                toaster.showLongToast(sMessage);
            }
        });

        aTask.start();
    }

    /**
     * Inserts the status-6 row only when deleteRows reports true for the status-3 row, so a
     * download whose row was already removed gets no completed row. The new row has no playlist or
     * favorite values, which is what handleMissingVideos and getRecentThumbnails filter on.
     */
    private void markVideoCompleted(Song vObject) {

        if (vObject == null)
            return;

        String[] items = {vObject.video_id, String.valueOf(3)};
        if (database.deleteRows("t_video", "f_vid=? AND f_download=?", items)) {

            ContentValues values = new ContentValues();
            values.put("f_title", vObject.title);
            values.put("f_vid", vObject.video_id);
            values.put("f_small_thumb", vObject.small_thumb);
            values.put("f_medium_thumb", vObject.medium_thumb);
            values.put("f_big_thumb", vObject.big_thumb);
            values.put("f_download", 6);
            database.insertRow("t_video", values);
        }
    }

    private void insertDownloadingVideo(Song selectedItem) {
        if (selectedItem == null)
            return;

        // The existence check keeps repeated taps from adding a second status-3 row for the same
        // video.
        String sql = "SELECT * FROM t_video WHERE f_vid=" + quoteSql(selectedItem.video_id) + " AND f_download=3";
        if (!database.hasRows(sql)) {
            ContentValues values = new ContentValues();
            values.put("f_title", selectedItem.title);
            values.put("f_vid", selectedItem.video_id);
            values.put("f_small_thumb", selectedItem.small_thumb);
            values.put("f_medium_thumb", selectedItem.medium_thumb);
            values.put("f_big_thumb", selectedItem.big_thumb);
            values.put("f_download", 3);
            database.insertRow("t_video", values);
        }
    }

    /**
     * The refuse button does nothing beyond the dialog's own dismissal. Write review logs the
     * event and hands off to the listener.
     */
    private void showReviewPrompt(AppReviewClickListener appReviewListener) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.notice)
                .setMessage(context.getString(R.string.review_recommend))
                .setNegativeButton(R.string.refuse, (dialog, which) -> doNothing(dialog, which))
                .setPositiveButton(R.string.write_review, (dialog, which) -> onReviewConfirmed(appReviewListener, dialog, which))
                .create()
                .show();
    }

    private void onReviewConfirmed(AppReviewClickListener appReviewListener, DialogInterface dialog, int which) {
        analytics.logContentView("REVIEW");
        appReviewListener.onAppReviewClick();
    }

    /**
     * Inflates the ranking header, sets the country name as its title and attaches it to the list.
     * The header is returned for loadHeaderThumbnails, or null when no inflater is available.
     */
    public View addRankingHeader(ListView listView, String countryName) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            final View rankingView = layoutInflater.inflate(R.layout.header_rankinglist, null);
            CustomTextView txtRanking = rankingView.findViewById(R.id.header_rankinglist_textview_title);
            txtRanking.setText(countryName);
            listView.addHeaderView(rankingView);
            return rankingView;
        }
        return null;
    }

    /**
     * Shows the first song's big thumbnail and the next two songs' medium thumbnails in three
     * header slots. With fewer than three songs, the catch leaves the remaining entries null. Each
     * slot's tinted spinner stays visible until Glide reports ready or failed. A loaded bitmap is
     * cropped by toaster.cropSquare with 0.45 before display.
     */
    public void loadHeaderThumbnails(View headerView, ArrayList<Song> currentVideoList) {

        if (headerView != null) {

            int color = ContextCompat.getColor(context, R.color.color_loading_progressabar);
            final ImageView[] previews = new ImageView[3];
            final ProgressBar[] progressBars = new ProgressBar[3];
            final String[] thumbnails = new String[3];

            try {
                thumbnails[0] = currentVideoList.get(0).big_thumb;
                thumbnails[1] = currentVideoList.get(1).medium_thumb;
                thumbnails[2] = currentVideoList.get(2).medium_thumb;
            } catch (Exception e) {
            }

            previews[0] = headerView.findViewById(R.id.header_rankinglist_imageview_thumb1);
            previews[1] = headerView.findViewById(R.id.header_rankinglist_imageview_thumb2);
            previews[2] = headerView.findViewById(R.id.header_rankinglist_imageview_thumb3);
            progressBars[0] = headerView.findViewById(R.id.header_rankinglist_progressbar_loading1);
            progressBars[1] = headerView.findViewById(R.id.header_rankinglist_progressbar_loading2);
            progressBars[2] = headerView.findViewById(R.id.header_rankinglist_progressbar_loading3);

            int len = thumbnails.length;
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_default_cover_medium)
                    .error(R.drawable.ic_default_cover_medium)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            for (int index = 0; index < len; index++) {
                progressBars[index].setVisibility(View.VISIBLE);
                progressBars[index].getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                final ImageView preview = previews[index];
                // A final copy of the loop index is needed because the anonymous target can only
                // capture effectively final variables.
                final int viewIndex = index;

                Glide.with(context)
                        .setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(thumbnails[index])
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                progressBars[viewIndex].setVisibility(View.GONE);
                                if (resource != null)
                                {
                                    Bitmap squareBitmap = toaster.cropSquare(resource, 0.45f);
                                    if(squareBitmap!=null)
                                        preview.setImageBitmap(squareBitmap);
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                try {
                                    progressBars[viewIndex].setVisibility(View.GONE);
                                    preview.setImageBitmap(null);
                                    preview.setBackgroundResource(R.drawable.ic_default_cover_medium);

                                } catch (Exception ignored) {
                                }
                            }
                        });
            }
        }
    }

    /**
     * Shows the review prompt instead of the name dialog when more than one playlist exists, the
     * review preference is still false and the remote flag is on. For example, 2 playlists, an
     * unset preference and a true flag show the prompt, and no playlist is created on this call.
     */
    public void onAddPlaylistRequested(AppReviewClickListener appReviewListener, ItemActionListener textItemListener) {

        int count = database.countRows("SELECT * FROM t_playlist");
        boolean publishReviewPrompt = !preferences.getBoolean("PREF_KEY_APP_REVIEW");

        if (count > 1 && publishReviewPrompt && AppConfig2.reviewRequired) {
            showReviewPrompt(appReviewListener);
        } else
            showPlaylistNameDialog("", R.string.new_playlist_name, textItemListener);
    }

    private static void doNothing(DialogInterface dialog, int which) {
    }

    public void showPlaylistNameDialog(String playlistName, int titleId, ItemActionListener textItemListener) {

        // 10 dp margins around the box and a 5 dp padding unit, doubled on the left and right.
        final int outerMargin = toaster.dpToPx(10);

        CustomEditText editText = new CustomEditText(context);
        LinearLayout editLayout = new LinearLayout(context);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParam.setMargins(outerMargin, 0, outerMargin, outerMargin);

        final int margin = toaster.dpToPx(5);
        final InputFilter[] filterArray = new InputFilter[1];
        // Names are capped at 20 characters as they are typed.
        filterArray[0] = new InputFilter.LengthFilter(20);
        editText.setBackgroundResource(R.drawable.img_searchbox);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setMaxLines(1);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setFilters(filterArray);
        editText.setPadding(2 * margin, margin, 2 * margin, margin);
        editLayout.addView(editText, layoutParam);

        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(titleId)
                .setView(editLayout)
                .setNegativeButton(R.string.cancel_hirakana, (idialog, which) -> onTextDialogCancel(textItemListener, editText, idialog, which))
                .setPositiveButton(R.string.confirm, (idialog, which) -> confirmTextInput(editText, textItemListener, idialog, which))
                .create();

        if (playlistName != null && !TextUtils.isEmpty(playlistName)) {
            editText.setText(playlistName);
        }

        editText.setOnFocusChangeListener((v, hasFocus) -> adjustSoftInput(dialog, v, hasFocus));
        dialog.show();
        // The positive button can only be reached after show(), since AlertDialog creates its
        // buttons then. It starts disabled, and the initial text is set before the watcher is
        // attached, so a prefilled name does not enable it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(textItemListener, editText, dialog, v, actionId, event));
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only when the text is non-empty and differs from the starting name;
                // renaming "Rock" to "Rock" stays disabled. Whitespace-only text also enables it.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s) && !s.toString().equals(playlistName));
            }
        });

        // onClose runs on every dismissal, including after a confirm or a Done key, so listeners
        // see onClose after onTextEntered.
        dialog.setOnDismissListener((idialog) -> onTextDialogDismiss(textItemListener, editText, idialog));
        textItemListener.onShown();
    }

    /**
     * Forces the soft keyboard open whenever the box gains focus.
     */
    private static void adjustSoftInput(AlertDialog dialog, View v, boolean hasFocus) {
        if (hasFocus)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private static void onTextDialogDismiss(ItemActionListener textItemListener, CustomEditText editText, DialogInterface idialog) {
        textItemListener.onClose(editText);
    }

    private static void onTextDialogCancel(ItemActionListener textItemListener, CustomEditText editText, DialogInterface idialog, int which) {
        textItemListener.onClose(editText);
    }

    /**
     * Passes the trimmed text to the listener, so whitespace-only input arrives as an empty
     * string.
     */
    private void confirmTextInput(CustomEditText editText, ItemActionListener textItemListener, DialogInterface idialog, int whichButton) {
        String value = editText.getText().toString().trim();
        textItemListener.onTextEntered(editText, value);
        toaster.hideKeyboard(editText);
    }

    /**
     * On the Done action, a non-blank trimmed value goes to onTextEntered and an empty one to
     * onClose, then the keyboard hides and the dialog closes. Returning true consumes every editor
     * action, Done or not.
     */
    private boolean onEditorAction(ItemActionListener textItemListener, CustomEditText editText, AlertDialog dialog, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final String value = v.getText().toString().trim();
            if (value.length() > 0) {
                textItemListener.onTextEntered(editText, value);

            } else {
                textItemListener.onClose(editText);
            }
            toaster.hideKeyboard(editText);
            dialog.dismiss();
        }
        return true;
    }

    public void shareToTwitter() {

        // An empty or missing tweet URL falls back to the default share URL before the message is
        // built.
        if (AppConfig2.tweetUrl == null || AppConfig2.tweetUrl.isEmpty())
            AppConfig2.tweetUrl = AppConfig2.defaultShareUrl;

        // The body is a fixed Japanese message followed by the share URL.
        String shareBody = "無制限に使える便利な無料音楽アプリの決定版！Crazy Music\nインストールはこちら→" + AppConfig2.tweetUrl;
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                String sMessage = context.getString(R.string.connect_network_failure);
                toaster.showLongToast(sMessage);
                return;
            }

            if (context != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                PackageManager pm = context.getApplicationContext().getPackageManager();
                // Lists the activities that accept ACTION_SEND and targets the first one whose
                // package starts with the prefix, using an explicit component. When none matches,
                // a toast is shown instead.
                List<ResolveInfo> resolveInf = pm.queryIntentActivities(intent, 0);

                boolean twitter_installed = false;
                String twitter_package = "com.twitter.android";

                for (ResolveInfo info : resolveInf) {
                    if (info.activityInfo.packageName.startsWith(twitter_package)) {
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                        twitter_installed = true;
                        break;
                    }
                }

                if (twitter_installed) {
                    analytics.logContentView("TWEET");
                    // Today's date is stored as yyyy-MM-dd only when the share activity is
                    // actually launched.
                    preferences.putString("PREF_KEY_TWEET_DATE", toaster.formatNow("yyyy-MM-dd"));
                    context.startActivity(intent);
                } else {
                    String sMessage = context.getString(R.string.twitter_no_installed);
                    toaster.showLongToast(sMessage);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: the video is marked downloading, its row repainted at 1, a status-3 row
     * inserted and a broadcast sent before the limit check, so a refused slot is undone by
     * cancelDownload. With no network, nothing is marked and pendingUrl is cleared. A null item or
     * any exception also clears pendingUrl.
     */
    public void beginDownload(Song selectedItem, SwipeMenuRecyclerView recyclerView, ListView listView, int index) {
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                pendingUrl = null;
                toaster.showLongToast(context.getString(R.string.connect_network_failure));
                return;
            }

            if (selectedItem != null) {
                pendingVideo = selectedItem;
                this.recyclerView = recyclerView;
                this.listView = listView;
                this.listPosition = index;
                toaster.showLongToast(context.getString(R.string.download_start));
                if (!AppConfig2.downloadingIds.contains(selectedItem.video_id))
                    AppConfig2.downloadingIds.add(selectedItem.video_id);

                // 1 serves as the "started" marker; progress callbacks only repaint values above
                // 1.
                updateItemProgress(pendingVideo, this.recyclerView, this.listView, this.listPosition, 1);
                insertDownloadingVideo(pendingVideo);
                analytics.logMusicItem(selectedItem.video_id, selectedItem.title, "DOWNLOAD");
                broadcastDownloadStateChanged();
                analytics.checkDownloadLimit(downloadQueueListener);

            } else {
                pendingUrl = null;
            }
        } catch (Exception e) {
            pendingUrl = null;
        }
    }

    // Starts the pending download once a download slot is confirmed
    private DismissListener downloadQueueListener = new DismissListener() {
        @Override
        public void onConfirm() {
            // Free slots are maxDownloadCount minus the connected tasks; for example, max 3 with 3
            // tasks leaves 0, so the request is cancelled and a toast explains it. A max of 0 or
            // less always refuses.
            int downloadCount = downloadTasks.size();
            if((AppConfig2.maxDownloadCount - downloadCount) <= 0 || AppConfig2.maxDownloadCount <= 0){
                pendingUrl = null;
                cancelDownload(pendingVideo, recyclerView, listView, listPosition);
                broadcastDownloadStateChanged();
                String sMessage = context.getString(R.string.please_confirm_can_download_count);
                toaster.showLongToast(sMessage);

            }else{

                if(pendingVideo==null){
                    pendingUrl = null;
                    cancelDownload(pendingVideo, recyclerView, listView, listPosition);
                    broadcastDownloadStateChanged();

                }else{
                    if(pendingUrl==null || pendingUrl.length()<=0){
                        String myUrl = ApiUrls.watchUrl + pendingVideo.video_id;
                        // Sampling starts here so selectBestStream can read a connection quality.
                        // StreamUrlLoader stops it on both of its result paths.
                        bandwidthSampler.startSampling();
                        new StreamUrlLoader(context, pendingVideo, recyclerView, listView, listPosition).extract(myUrl, false, false);
                    }else{
                        // Same path as getVideoFile. pendingUrl is cleared before the download
                        // starts, so the URL is used only once.
                        final String fileSavePath = new File(AppConfig.token, pendingVideo.video_id + ".mp4").getAbsolutePath();
                        String url = pendingUrl;
                        pendingUrl = null;
                        startDownload(pendingVideo, url, fileSavePath, recyclerView, listView, listPosition);
                    }
                }
            }
        }
    };

    /**
     * Carries the row's Song, view and index through the asynchronous extraction, so the result
     * can start the download or cancel that same row.
     */
    @SuppressLint("StaticFieldLeak")
    private class StreamUrlLoader extends YouTubeExtractor {

        private Song video;
        private Context context;
        private SwipeMenuRecyclerView recyclerView;
        private ListView listView;
        private int index;

        private StreamUrlLoader(Context context, Song video, SwipeMenuRecyclerView recyclerView, ListView listView, int index) {

            super(context);
            this.context = context;
            this.video = video;
            this.recyclerView = recyclerView;
            this.listView = listView;
            this.index = index;
        }

        @Override
        protected void onExtractionComplete(SparseArray<YtFile> videoFormats, VideoMeta vMeta) {
            // bandwidthSampler.stopSampling() is called on both result paths, matching the startSampling() call made
            // before the loader starts.
            if (videoFormats != null) {

                bandwidthSampler.stopSampling();
                YtFile targetFormat = null;

                // A stored quality is used directly only when it is 36. Any other setting, or a
                // missing format 36, falls back to the bandwidth-based choice.
                if (AppConfig2.videoQuality == 36)
                    targetFormat = videoFormats.get(AppConfig2.videoQuality);

                if (targetFormat == null) {
                    targetFormat = selectBestStream(videoFormats);
                }

                if (targetFormat != null) {
                    final String downloadUrl = targetFormat.getUrl();
                    // URLs of length 0 or 1 are rejected and end on the failure path below.
                    if (downloadUrl != null && downloadUrl.length() > 1) {

                        String fileSavePath = new File(AppConfig.token, video.video_id + ".mp4").getAbsolutePath();
                        startDownload(video, downloadUrl, fileSavePath, recyclerView, listView, index);
                        return;
                    }
                }
            }
            // Reached when there are no formats, no usable format or no usable URL. The user is
            // told, the row is cancelled (its status-3 row deleted and progress reset) and the
            // change is broadcast.
            bandwidthSampler.stopSampling();
            toaster.showDownloadFinishToast(video.small_thumb, video.title, context.getString(R.string.this_video_cannot_download), false);
            cancelDownload(video, recyclerView, listView, index);
            broadcastDownloadStateChanged();
        }
    }

    /**
     * Picks a three-entry preference order from the current bandwidth class, then tries
     * videoFormatLow and videoFormat144p. With no rating or UNKNOWN the order is 5, 18, 18.
     * Example: MODERATE gives 18, 5, 36; if only 36 exists, the third candidate is chosen.
     */
    private YtFile selectBestStream(SparseArray<YtFile> videoStreams) {

        final int videoFormatStandard2 = 18;
        final int videoFormatLow = 36;
        final int videoFormat144p = 17;
        final int videoFormatStandard = 5;

        int[] qualities = {videoFormatStandard, videoFormatStandard2, videoFormatStandard2};
        ConnectionQuality rating = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
        if (rating != null && rating != ConnectionQuality.UNKNOWN) {
            switch (rating) {
                case EXCELLENT:
                case GOOD:
                    qualities = new int[]{videoFormatStandard2, videoFormatStandard2, videoFormatStandard};
                    break;
                case MODERATE:
                    qualities = new int[]{videoFormatStandard2, videoFormatStandard, videoFormatLow};
                    break;
                case POOR:
                    qualities = new int[]{videoFormatStandard, videoFormatLow, videoFormatStandard2};
                    break;
                default:
                    break;
            }
        }

        YtFile targetFormat = null;
        if (videoStreams.get(qualities[0]) != null) {
            targetFormat = videoStreams.get(qualities[0]);

        } else if (videoStreams.get(qualities[1]) != null) {
            targetFormat = videoStreams.get(qualities[1]);

        } else if (videoStreams.get(qualities[2]) != null) {
            targetFormat = videoStreams.get(qualities[2]);

        } else if (videoStreams.get(videoFormatLow) != null) {
            targetFormat = videoStreams.get(videoFormatLow);

        } else if (videoStreams.get(videoFormat144p) != null) {
            targetFormat = videoStreams.get(videoFormat144p);

        } else {
            // Every candidate has already missed at this point, so this lookup returns null and
            // the caller takes its failure path.
            targetFormat = videoStreams.get(qualities[2]);
        }

        return targetFormat;
    }
}
