/*
 * Plays songs in the background as a bound service that decodes nothing itself: it finds where the
 * current song can be played and hands that location to a PlaybackCallback set by the bound
 * client. A song already saved by VideoDownloadManager is passed on as a local path; otherwise
 * StreamUrlLoader extracts stream URLs from the watch page while DeviceBandwidthSampler measures
 * the connection, and selectStream picks one by bandwidth class. Playlist moves wrap around at
 * both ends. Notification buttons send intents back to this service, which onStartCommand routes
 * through handleAction, and a call-state listener is registered in onCreate and removed in
 * onDestroy.
 */
package com.obmetra.crazymusic;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.obmetra.crazymusic.data.AppUtils;
import com.obmetra.crazymusic.data.VideoDownloadManager;
import com.obmetra.crazymusic.presentation.listener.PlaybackCallback;
import com.obmetra.crazymusic.presentation.model2.MediaType;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.ApiUrls;
import com.obmetra.crazymusic.settings.AppConfig2;

import java.io.File;
import java.util.ArrayList;

public class BackgroundAudioService extends Service {

    private boolean playRequested = false;
    private Song currentVideo;
    private MediaType mediaType = MediaType.YOUTUBE_MEDIA_NONE;
    /**
     * Holds the list the index moves through; playFromIntent replaces it with the list from the
     * intent, while setPlaylist copies new items into the existing list object.
     */
    private ArrayList<Song> playlist;
    private int playlistIndex = 0;
    private PlaybackCallback playbackListener;
    private NotificationCompat.Builder notificationBuilder = null;
    private ConnectionQuality connectionQuality =
            ConnectionQuality.MODERATE;
    private DeviceBandwidthSampler connectionTracker;
    private CallStateListener phoneStateListener;
    /**
     * The extraction in flight, if any; kept so a new song can cancel it and so onCancelled can
     * tell a replaced loader from the current one.
     */
    private StreamUrlLoader streamUrlLoader;

    /**
     * Returned from onBind; LocalBinder.getService hands the client this instance directly, which
     * works only for clients in the same process.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Loads whatever currentVideo holds, so callers must set currentVideo first; any exception is
     * printed rather than thrown.
     */
    public void play() {
        try {
            playRequested = true;
            loadCurrentMedia();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Advances the index and wraps to the first item past the end: with three songs at index 2,
     * size 3 is not greater than 3, so the index becomes 0. The listener hears playNextItem before
     * loading starts.
     */
    public void playNext() {
        try {

            if (playlist.size() > playlistIndex + 1) {
                playlistIndex++;
            } else {
                playlistIndex = 0;
            }

            currentVideo = playlist.get(playlistIndex);
            if (playbackListener != null) {
                playbackListener.playNextItem();
            }
            play();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playPrevious() {
        try {

            // Steps back, wrapping from the first item to the last; with three songs, index 0
            // becomes 2.
            playlistIndex = (playlistIndex - 1 >= 0) ? playlistIndex - 1 : playlist.size() - 1;

            currentVideo = playlist.get(playlistIndex);
            if (playbackListener != null) {
                playbackListener.playPreviousItem();
            }
            play();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike playNext and playPrevious this has no try block, so a position outside the playlist
     * throws from get after playlistIndex is assigned and before the listener or play runs.
     */
    public void playAt(int position) {
        playlistIndex = position;
        currentVideo = playlist.get(playlistIndex);
        if (playbackListener != null) {
            playbackListener.onIndexChanged(playlistIndex);
        }
        play();
    }

    // Picks a stream by the current bandwidth quality
    private YtFile selectStream(SparseArray<YtFile> streams) {
        // Reads the latest bandwidth class on every call; a null or UNKNOWN class keeps the
        // default order 5, 18, 18.
        connectionQuality = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
        int[] streamIdCandidates = {5, 18, 18};
        if (connectionQuality != null && connectionQuality != ConnectionQuality.UNKNOWN) {
            switch (connectionQuality) {
                case POOR:
                    streamIdCandidates = new int[]{5, 36, 18};
                    break;
                case MODERATE:
                    streamIdCandidates = new int[]{18, 5, 36};
                    break;
                case GOOD:
                case EXCELLENT:
                    streamIdCandidates = new int[]{18, 18, 5};
                    break;
                default:
                    break;
            }
        }
        YtFile video;
        // Tries the three candidates in order, then ids 36 and 17; for MODERATE with only id 36
        // present, 18 and 5 miss and 36 is returned. The last branch repeats a key already found
        // missing, so the result is null when none of these ids exist, and the caller then reports
        // a load failure.
        if (streams.get(streamIdCandidates[0]) != null) {
            video = streams.get(streamIdCandidates[0]);
        } else if (streams.get(streamIdCandidates[1]) != null) {
            video = streams.get(streamIdCandidates[1]);
        } else if (streams.get(streamIdCandidates[2]) != null) {
            video = streams.get(streamIdCandidates[2]);
        } else if (streams.get(36) != null) {
            video = streams.get(36);
        } else if (streams.get(17) != null) {
            video = streams.get(17);
        } else {
            video = streams.get(streamIdCandidates[2]);
        }
        return video;
    }

    private void loadCurrentMedia() {
        try {
            VideoDownloadManager downloadManager = new VideoDownloadManager(this);
            AppUtils appUtils = new AppUtils(this);
            // A downloaded file takes priority over streaming and needs no extraction or bandwidth
            // sampling.
            File file = downloadManager.getVideoFile(currentVideo.video_id);
            if (appUtils.fileExists(file)) {
                if (playbackListener != null) {
                    playbackListener.onVideoReady(true, file.getAbsolutePath(), currentVideo.title);
                } else { // show notification
                    // With no listener bound there is nothing to receive the path, so only the
                    // media notification with a pause button is posted.
                    showNotification(createAction(android.R.drawable.ic_media_pause, "Pause", "action_pause"), null);
                }
            } else
            {
                String youtubeLink = ApiUrls.watchUrl + currentVideo.video_id;
                // Sampling spans the extractor's network fetch so selectStream can read a measured
                // bandwidth class. onExtractionComplete or stopAndReset ends it. An extraction still
                // running for an earlier song is cancelled, so its stream never reaches this one.
                connectionTracker.startSampling();
                if (streamUrlLoader != null) {
                    streamUrlLoader.cancel(true);
                }
                // The new loader is stored before extract starts, so onCancelled of the replaced
                // one sees it is no longer current.
                streamUrlLoader = new StreamUrlLoader(this);
                streamUrlLoader.extract(youtubeLink, false, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every failed extraction, and on a cancelled one that no later song replaced. It ends
     * sampling and tells the listener loading stopped.
     */
    private void stopAndReset() {
        connectionTracker.stopSampling();
        if (playbackListener != null) {
            playbackListener.onLoadFailed();

        }
    }

    /**
     * One-shot request for stream id 5, set by forceLowQuality and cleared by the next extraction
     * result that has streams; a null result leaves it set.
     */
    private int forcedItag = 0;

    public void forceLowQuality() {
        forcedItag = 5;
    }

    @SuppressLint("StaticFieldLeak")
    private class StreamUrlLoader extends YouTubeExtractor {

        private StreamUrlLoader(Context context) {
            super(context);

        }

        @Override
        protected void onExtractionComplete(SparseArray<YtFile> streams, VideoMeta videoMeta) {
            // A null stream map skips straight to stopAndReset.
            if (streams != null) {
                connectionTracker.stopSampling();
                YtFile requiredStream = null;
                if (forcedItag == 5) // force low resolution only when needed
                {
                    requiredStream = streams.get(5);
                    if (requiredStream == null) {
                        requiredStream = streams.get(18);
                    }
                    forcedItag = 0; // reset forced parameter
                }
                // A configured quality of 36 overrides even a forced choice; if that id is
                // missing, the null result falls through to selectStream.
                if (AppConfig2.videoQuality == 36)
                {
                    requiredStream = streams.get(AppConfig2.videoQuality);
                }
                if (requiredStream == null) {
                    requiredStream = selectStream(streams);
                }
                if (requiredStream != null) {
                    String downloadUrl = requiredStream.getUrl();
                    // A URL of one character or less, or missing metadata, ends in stopAndReset;
                    // success returns early so the listener never also gets onLoadFailed.
                    if (downloadUrl != null && downloadUrl.length() > 1 && videoMeta != null) {
                        if (playbackListener != null) {
                            playbackListener.onVideoReady(false, downloadUrl, currentVideo.title);
                        }
                        return;
                    }
                }
            }
            stopAndReset();
        }

        protected void handleCancelled(SparseArray<YtFile> result) {
            // The base class passes this on to onCancelled(), which stops once.
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // An extraction replaced by a later song only ends its own sampling.
            if (this == streamUrlLoader) {
                stopAndReset();
            } else {
                connectionTracker.stopSampling();
            }
        }

        @Override
        protected void onCancelled(SparseArray<YtFile> result) {
            handleCancelled(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs before the background extraction starts, so the listener can show loading for
            // each new song.
            if (playbackListener != null) {
                playbackListener.onLoadStarted();
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleAction(intent);
        // The platform default start mode is returned after the action has been handled.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleAction(Intent intent) {
        // A null intent or one without an action does nothing.
        if (intent == null || intent.getAction() == null)
            return;
        try {

            String action = intent.getAction();
            // Actions are matched ignoring case against the same strings that createAction and
            // showNotification put on their PendingIntents.
            if (action.equalsIgnoreCase("action_play")) {
                playFromIntent(intent);
            } else if (action.equalsIgnoreCase("action_pause")) {
                pausePlayback();
            } else if (action.equalsIgnoreCase("action_previous")) {
                playPrevious();
            } else if (action.equalsIgnoreCase("action_next")) {
                playNext();
            } else if (action.equalsIgnoreCase("action_stop")) {
                // stop is not handled here
            } else if (action.equalsIgnoreCase("action_resume")) {
                resumePlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void playFromIntent(Intent intent) {

        // A missing YT_MEDIA_TYPE extra counts as NONE, which returns without playing.
        MediaType type = MediaType.YOUTUBE_MEDIA_NONE;
        if (intent.getSerializableExtra("YT_MEDIA_TYPE") != null) {
            type = (MediaType) intent.getSerializableExtra("YT_MEDIA_TYPE");
        }

        switch (type) {
            case YOUTUBE_MEDIA_NONE:
                return;
            case YOUTUBE_MEDIA_TYPE_VIDEO:
                mediaType = MediaType.YOUTUBE_MEDIA_TYPE_VIDEO;
                currentVideo = intent.getParcelableExtra("YT_VIDEO");
                // A song without a video id stops here, after currentVideo has already been
                // replaced.
                if (currentVideo.video_id == null) {
                    return;
                }
                break;
            case YOUTUBE_MEDIA_TYPE_PLAYLIST:
                mediaType = MediaType.YOUTUBE_MEDIA_TYPE_PLAYLIST;
                Bundle playBundle = intent.getExtras();
                if (playBundle != null) {
                    // The intent's list replaces the playlist reference and YT_PLAYLIST_VIDEO_POS
                    // defaults to 0; an index beyond the list throws, which handleAction catches
                    // and prints.
                    playlist = playBundle.getParcelableArrayList("YT_PLAYLIST");
                    int index = intent.getIntExtra("YT_PLAYLIST_VIDEO_POS", 0);
                    currentVideo = playlist.get(index);
                    playlistIndex = index;
                } else {
                    return;
                }
                break;
            default:
                Log.d("CrazyMusic service", "Unknown command");
                return;
        }
        play();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // remove notification when app is removed from preview
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the id that showNotification and updateArtwork post under.
        notificationManager.cancel(1);
    }

    /**
     * LISTEN_NONE removes the call-state listener registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A blank Song keeps currentVideo non-null before any play request, so its fields can be
        // read.
        currentVideo = new Song();
        stopForeground(true);
        // The sampler is a shared singleton whose measurements feed ConnectionClassManager, which
        // selectStream reads.
        connectionTracker = DeviceBandwidthSampler.getInstance();
        phoneStateListener = new CallStateListener();
        // The listener gets a reference back to this service; the registration below is undone in
        // onDestroy.
        phoneStateListener.service = this;
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public class LocalBinder extends Binder {
        public BackgroundAudioService getService() {
            return BackgroundAudioService.this;
        }
    }

    public NotificationCompat.Action createAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), BackgroundAudioService.class);
        intent.setAction(intentAction);
        // All these PendingIntents use request code 1 but differ in action, and since Intent
        // matching compares actions, each button keeps its own target.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    final void pausePlayback() {
        try {
            if (playbackListener != null) {
                playbackListener.pausePlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final void resumePlayback() {
        try {
            if (playbackListener != null) {
                playbackListener.resumePlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One shared Glide target: each artwork load delivers into it, and the bitmap goes into
     * whichever builder showNotification created last.
     */
    private Target<Bitmap> artworkTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
            updateArtwork(resource);
        }
    };

    private void updateArtwork(Bitmap bitmap) {
        // notificationBuilder must already exist; showNotification sets it before starting the
        // Glide load that leads here.
        notificationBuilder.setLargeIcon(bitmap);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, notificationBuilder.build());
    }

    public void showNotification(NotificationCompat.Action playAction, String title) {
        // A disabled setting skips the notification entirely, including the artwork load.
        if (!AppConfig2.notificationEnabled)
            return;
        // using the inbuilt notification layout
        android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle = new android.support.v4.media.app.NotificationCompat.MediaStyle();
        Intent stopIntent = new Intent(getApplicationContext(), BackgroundAudioService.class);
        stopIntent.setAction("action_stop");
        PendingIntent stopPendingIntent = PendingIntent.getService(getApplicationContext(), 1, stopIntent, 0);
        // A fresh builder on every call replaces the one artworkTarget updates, so a late bitmap
        // lands on the newest notification.
        notificationBuilder = new NotificationCompat.Builder(this, "1");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher) // notification icon
                .setContentTitle(currentVideo.title) // title for notification
                .setShowWhen(false)
                .setDeleteIntent(stopPendingIntent)
                .setOngoing(true)
                .setStyle(mediaStyle);
        // Artwork loads only for a non-empty thumbnail URL and arrives asynchronously, reposting
        // id 1 through updateArtwork.
        if (currentVideo.big_thumb != null && !currentVideo.big_thumb.isEmpty()) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(currentVideo.big_thumb)
                    .into(artworkTarget);
        }
        notificationBuilder.addAction(createAction(android.R.drawable.ic_media_previous, "Previous", "action_previous"));
        notificationBuilder.addAction(playAction);
        notificationBuilder.addAction(createAction(android.R.drawable.ic_media_next, "Next", "action_next"));
        // Indices 0, 1 and 2 refer to the previous, play-or-pause and next actions in the order
        // they were added.
        mediaStyle.setShowActionsInCompactView(0, 1, 2);

        notificationBuilder.setVibrate(new long[]{0});

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later a notification needs a channel, so the builder switches to
        // my_channel_01, which is created on every call; creating it again leaves the existing
        // channel in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("my_channel_01");
            NotificationChannel mChannel = new NotificationChannel("my_channel_01", "crazymusic", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        mNotificationManager.notify(1, notificationBuilder.build());
    }

    public void setPlaybackListener(PlaybackCallback playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Copies the given items into the existing list object and sets the index without changing
     * currentVideo or starting playback; any exception is printed.
     */
    public void setPlaylist(ArrayList<Song> playlist, int position) {
        try {
            this.playlist.clear();
            this.playlist.addAll(playlist);
            this.playlistIndex = position;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
