/*
 * Global mutable state kept in static fields, with no instances and no locking, and read and
 * written from anywhere in the app. Every value returns to these defaults when the process
 * restarts, so anything that must last is also saved elsewhere.
 */
package com.obmetra.crazymusic.settings;

import java.util.ArrayList;

/**
 * Values the server config, the user record and the running app share. ConfigLoader fills the
 * server and user values; purchase, VIP and premium flags start false and nothing sets them true.
 */
public class AppConfig2
{
    /* Server "function", version and rank config */
    public static boolean downloadEnabled;
    public static boolean bgPlayEnabled;
    public static boolean reviewRequired;
    public static boolean tweetRequired;
    /**
     * Most strings start empty so they can be joined or sent without a check; the fields below
     * that have no initialiser start null.
     */
    public static String reviewUrl = "";
    public static String tweetUrl = "";
    public static String defaultShareUrl = "https://play.google.com/store/apps/details?id=com.obmetra.crazymusic";
    public static String reviewVersion = "";
    public static String currentVersion = "";
    public static String updateInfo = "";
    public static int videoQuality;
    public static String privacyUrlEn = "";
    public static String privacyUrlJp = "";
    public static int downloadLimit;
    public static boolean unlimitedDownload;
    public static String jaPlaylistId = "";
    public static String usPlaylistId = "";
    public static String krPlaylistId = "";

    /* Ads */
    public static boolean wholeAdValid;
    public static boolean adBannerValid;
    public static boolean adListValid;
    public static boolean adFullscreenValid;
    public static boolean adRectangleValid;
    public static boolean hideAds;

    /* User and account */
    public static String pushToken = "not set";
    /**
     * When true after the user record is applied, authenticate reports onStop instead of onPlay.
     */
    public static boolean blocked;
    /**
     * Overwritten by each backend reply that carries remain.
     */
    public static int maxDownloadCount;
    public static String appHid = "";
    public static boolean connected;
    public static boolean premium;
    public static boolean premiumTrial;

    /* Device and geo info */
    public static String appVersion = "";
    public static String systemInfo = "";
    /**
     * Sent as device_id in every backend call, and the server keeps the download quota per device
     * id.
     */
    public static String deviceId = "";
    public static String ip = "";
    public static String isp = "";
    public static String org = "";
    public static String countryName = "";
    public static String countryCode = "";

    /* Playback state and flags */
    public static int repeatMode;
    /**
     * Null when nothing plays; deleting a downloaded song whose id equals this value is refused.
     */
    public static String currentVideoId;
    public static String currentVideoUrl;
    public static boolean useYoutubePlayer;
    public static boolean notificationEnabled = true;
    public static boolean nextEnabled;
    public static boolean autoPlayEnabled;
    public static boolean playbackLockFlag;

    /* Download bookkeeping */
    public static ArrayList<String> downloadingIds = new ArrayList<String>();
    /**
     * Rebuilt at start from stored downloads, so clearing it only lasts until the next launch.
     */
    public static ArrayList<String> completedIds = new ArrayList<String>();
    public static boolean directDownload;

    /* UI flags */
    public static boolean showActionbarImage;
    public static String coverAbsoluteUrl;
    public static boolean showRanking = true;
    public static boolean showCategory = true;
    public static boolean showSearch = true;
    public static boolean showPlaylist = true;
    public static boolean showDownloadIcon = true;
    public static boolean newMenuEnabled = true;
    public static boolean twitterHidden;
}
