/*
 * Exercises the video player under Robolectric against a LocalServer. Songs are opened either by
 * tapping a chart row on MainActivity or by building VideoPlayerActivity straight from a hand-made
 * bundle in open(). assertPlaying is the shared check: it waits until AppConfig2's current URL
 * names the expected media file on the server and the VideoView reports state 2, then matches the
 * id and the shown title. Other tests cover the YouTube player, songs without streams, rapid skips
 * on BackgroundAudioService, notification and call handling, one-song repeat, volume keys and the
 * back path.
 */
package com.obmetra.crazymusic.presentation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obmetra.crazymusic.BackgroundAudioService;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.Preferences;
import com.obmetra.crazymusic.data.VideoDownloadManager;
import com.obmetra.crazymusic.localserver.Host;
import com.obmetra.crazymusic.localserver.LocalServer;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.PlayListActivity;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;
import com.obmetra.crazymusic.presentation.activity.VideoPlayerActivity;
import com.obmetra.crazymusic.presentation.activity.YoutubePlayerActivity;
import com.obmetra.crazymusic.presentation.component.VideoView;
import com.obmetra.crazymusic.presentation.listener.PlaybackCallback;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.settings.AppEnums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private LocalServer server;
    /**
     * Both are set either by open() or by the chart tests, and assertPlaying reads both, so they
     * must be assigned before it runs.
     */
    private VideoPlayerActivity player;
    private VideoView view;

    @Before
    public void setUp() {
        server = LocalServer.start();
        server.pointAppAt();
        Host.bindServices();
        AppConfig2.useYoutubePlayer = false;
        AppConfig2.currentVideoId = null;
        AppConfig2.currentVideoUrl = null;
        // ALL_REPEAT is the mode under which the wrap-around test expects Next on the last song to
        // return to the first.
        AppConfig2.repeatMode = AppEnums.RepeatMode.ALL_REPEAT.ordinal();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTappedChartSongPlaysWithNextTheQueueAndTheCover() {
        MainActivity main = Host.launch(Robolectric.buildActivity(SplashActivity.class));
        ListView chart = main.findViewById(R.id.swipemenu_listview);
        // Waits until at least two song rows past the headers are laid out, because the row tapped
        // next is headers + 1, the second song.
        assertTrue(Host.waitUntil(() -> chart.getChildCount() > chart.getHeaderViewsCount() + 1, 15000));
        chart.getChildAt(chart.getHeaderViewsCount() + 1).findViewById(R.id.cell_videolist_layout_top).performClick();
        Intent open = Host.nextStartedActivity(main, 3000);
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        // Built by hand from the captured intent; the VideoView lookup that follows feeds
        // assertPlaying.
        player = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().visible().get();
        view = player.findViewById(R.id.activity_videoplayer_videoview);

        assertPlaying("LPDZpAemm1z", 18, "Aozora Lab - Kimi to Natsu");
        player.findViewById(R.id.activity_videoplayer_imageview_forward).performClick();
        assertPlaying("afHhvjwdbT2", 18, "Kumo Station - Tsuki Akari");

        player.findViewById(R.id.actionbar_image_right).performClick();
        Dialog queue = ShadowDialog.getLatestDialog();
        TextView state = queue.findViewById(R.id.dialog_playingvideolist_textview_playstateinfo);
        // The queue label is 1-based. The tapped chart row was song 2 of 20, and forward made it 3
        // of 20.
        assertEquals(player.getString(R.string.now_playing) + " (3/20)", state.getText().toString());
        // Clicking list position 3 in the dialog selects the fourth song, so the label becomes 4
        // of 20.
        shadowOf((ListView) queue.findViewById(R.id.dialog_playingvideolist_listview)).performItemClick(3);
        // This song's expected path ends in 36.mp4 rather than 18.mp4, so the itag argument must
        // match each song's entry on the server.
        assertPlaying("VzuM14qHOXH", 36, "Hanabi Sisters - Aoi Yoru");
        assertEquals(player.getString(R.string.now_playing) + " (4/20)", state.getText().toString());
        queue.dismiss();

        // A separate VideoDownloadManager reads the favorites the player writes, so two taps turn
        // the flag on and then back off.
        VideoDownloadManager songs = new VideoDownloadManager(player);
        player.findViewById(R.id.activity_videoplayer_imageview_favorite).performClick();
        assertTrue(songs.isFavoriteVideo("VzuM14qHOXH"));
        player.findViewById(R.id.activity_videoplayer_imageview_favorite).performClick();
        assertFalse(songs.isFavoriteVideo("VzuM14qHOXH"));

        // Back starts MainActivity. Its action-bar right button then brings the player back with
        // REORDER_TO_FRONT, which reuses a running instance instead of stacking a new one.
        player.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_image_right).performClick();
        Intent resume = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), resume.getComponent().getClassName());
        // Masking keeps only that bit, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, resume.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Test
    public void withTheYoutubePlayerATappedChartSongPlaysThereAndNextMovesOn() {
        // The switch is static, so it is restored in finally; a failed assertion would otherwise
        // send later tests to the YouTube player.
        AppConfig2.useYoutubePlayer = true;
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume is pinned at 5 so one key press has a known result, 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        try {
            MainActivity main = Host.launch(Robolectric.buildActivity(SplashActivity.class));
            ListView chart = main.findViewById(R.id.swipemenu_listview);
            assertTrue(Host.waitUntil(() -> chart.getChildCount() > chart.getHeaderViewsCount() + 1, 15000));
            chart.getChildAt(chart.getHeaderViewsCount() + 1).findViewById(R.id.cell_videolist_layout_top).performClick();
            Intent open = Host.nextStartedActivity(main, 3000);
            assertEquals(YoutubePlayerActivity.class.getName(), open.getComponent().getClassName());
            YoutubePlayerActivity youtube = Robolectric.buildActivity(YoutubePlayerActivity.class, open).setup().visible().get();
            TextView title = youtube.findViewById(R.id.activity_ytplayer_textview_title);
            // The title is polled rather than read once, because it changes after the screen is
            // up.
            assertTrue(Host.waitUntil(() -> "Aozora Lab - Kimi to Natsu".equals(title.getText().toString()), 5000));
            youtube.findViewById(R.id.activity_ytplayer_imageview_forward).performClick();
            assertTrue(Host.waitUntil(() -> "Kumo Station - Tsuki Akari".equals(title.getText().toString()), 5000));

            pressVolumeUp(youtube, audio);
            assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(6, ((SeekBar) youtube.findViewById(R.id.activity_ytplayer_seekbar_volume)).getProgress());
        } finally {
            AppConfig2.useYoutubePlayer = false;
        }
    }

    @Test
    public void aSongWithoutStreamsIsSkippedAndNextFromTheLastWrapsToTheFirst() {
        // open(1, …) starts at the second id, yet the third, hCHN4XDEjG1, is expected, so the
        // second song is skipped. Next from index 2 then wraps to index 0 under ALL_REPEAT. Titles
        // equal ids because open() sets them that way.
        open(1, "QTuvqCdmPG0", "zqJwv1MkAuY", "hCHN4XDEjG1");
        assertPlaying("hCHN4XDEjG1", 17, "hCHN4XDEjG1");
        player.findViewById(R.id.activity_videoplayer_imageview_forward).performClick();
        assertPlaying("QTuvqCdmPG0", 18, "QTuvqCdmPG0");
    }

    @Test
    public void skippingTwiceQuicklyHandsOnOnlyTheLastSongsStream() {
        // Starts at index 0, then calls Next twice directly on the service. Only index 2's stream
        // may reach the listener, and no failure may be reported.
        open(0, "QTuvqCdmPG0", "LPDZpAemm1z", "hCHN4XDEjG1");
        assertPlaying("QTuvqCdmPG0", 18, "QTuvqCdmPG0");
        // A one-element array lets the anonymous ServiceConnection store the service, since inner
        // classes can only capture effectively final locals.
        BackgroundAudioService[] service = new BackgroundAudioService[1];
        Context app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, BackgroundAudioService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((BackgroundAudioService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(Host.waitUntil(() -> service[0] != null, 3000));
        List<String> handedOn = new ArrayList<>();
        // Records only two outcomes: a ready video as its title plus path, and a failure as
        // "failed".
        service[0].setPlaybackListener(new PlaybackCallback() {
            public void playNextItem() {}
            public void playPreviousItem() {}
            public void onIndexChanged(int position) {}
            public void onVideoReady(boolean downloaded, String path, String title) { handedOn.add(title + " " + path); }
            public void onLoadStarted() {}
            public void onLoadFailed() { handedOn.add("failed"); }
            public void pausePlayback() {}
            public void resumePlayback() {}
        });

        service[0].playNext();
        service[0].playNext();
        // The full three seconds pass, so a late hand-off for the skipped song would also be
        // recorded before the check.
        Host.waitUntil(() -> false, 3000);
        // Exactly one entry is allowed: "hCHN4XDEjG1 " followed by the base URL and
        // media/hCHN4XDEjG1/17.mp4.
        assertEquals(Arrays.asList("hCHN4XDEjG1 " + server.baseUrl() + "media/hCHN4XDEjG1/17.mp4"), handedOn);
    }

    @Test
    public void withBackgroundPlayTheNotificationAndACallReachThePlayer() {
        // Background play is enabled in both the stored preference and the static flag before the
        // player opens.
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("PREF_KEY_BGPLAY_SETTING", true);
        AppConfig2.bgPlayEnabled = true;
        ActivityController<VideoPlayerActivity> controller = open(0, "QTuvqCdmPG0", "LPDZpAemm1z");
        assertPlaying("QTuvqCdmPG0", 18, "QTuvqCdmPG0");
        // With background play on, pausing the screen leaves the view in state 2, the value
        // assertPlaying waits for.
        controller.pause();
        assertEquals(2, view.getCurrentState());

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 belongs to the player. actions[1] switches between Pause and Resume,
        // moving the view between states 5 and 2, and actions[2] moves on to the next song.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("QTuvqCdmPG0", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pause", shown.actions[1].title.toString());
        send(shown.actions[1].actionIntent);
        assertTrue(Host.waitUntil(() -> view.getCurrentState() == 5, 3000));
        Notification paused = shadowOf(notifications).getNotification(1);
        assertEquals("Resume", paused.actions[1].title.toString());
        send(paused.actions[1].actionIntent);
        assertTrue(Host.waitUntil(() -> view.getCurrentState() == 2, 3000));

        // A ringing call alone puts the view in state 5, the same state the Pause action gives.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(Host.waitUntil(() -> view.getCurrentState() == 5, 3000));
        // Next from the notification still works in that state and starts the second queued song.
        send(shadowOf(notifications).getNotification(1).actions[2].actionIntent);
        assertPlaying("LPDZpAemm1z", 18, "LPDZpAemm1z");
    }

    @Test
    public void oneRepeatReplaysTheSongAtItsEnd() {
        open(0, "QTuvqCdmPG0", "LPDZpAemm1z");
        assertPlaying("QTuvqCdmPG0", 18, "QTuvqCdmPG0");
        // One tap on the play-type button changes ALL_REPEAT, set in setUp, to ONE_REPEAT.
        player.findViewById(R.id.activity_videoplayer_imageview_playtype).performClick();
        assertEquals(AppEnums.RepeatMode.ONE_REPEAT.ordinal(), AppConfig2.repeatMode);

        // Simulates the song reaching its end. The view is then in state 6, and assertPlaying
        // waits for the same song to reach state 2 again.
        view.onAutoCompletion();
        assertEquals(6, view.getCurrentState());
        assertPlaying("QTuvqCdmPG0", 18, "QTuvqCdmPG0");
    }

    @Test
    public void aVolumeKeyStepsTheMusicVolumeOnceAndTheBarFollows() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        open(0, "QTuvqCdmPG0");

        // Either the screen handles the key or the helper raises the stream, never both, so the
        // result is 6 and not 7.
        pressVolumeUp(player, audio);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, ((SeekBar) player.findViewById(R.id.activity_videoplayer_seekbar_volume)).getProgress());
    }

    @Test
    public void reopenedFromTheAddToPlaylistScreenBackLeavesThePlayer() {
        // open() records MainActivity as the source. The new intent that follows names
        // PlayListActivity instead and carries no song bundle.
        ActivityController<VideoPlayerActivity> controller = open(0, "QTuvqCdmPG0");
        // The add-to-playlist screen's cover brings the player back with its own name as the source.
        Application app = RuntimeEnvironment.getApplication();
        controller.newIntent(new Intent(app, VideoPlayerActivity.class)
                .putExtra("INTENT_KEY_FROM_ANYCLASS", PlayListActivity.class.getSimpleName())
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

        // As on a device, an intent that names no activity is refused.
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), starting an activity that resolves to nothing throws, so
        // back must finish the player without such a start.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    /** The screen gets the key first; a key it leaves gets the system's own one-step change. */
    private static void pressVolumeUp(Activity screen, AudioManager audio) {
        // dispatchKeyEvent returns true when the screen consumed the key; otherwise the helper
        // plays the system's part with a single ADJUST_RAISE.
        if (!screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        }
        // The matching ACTION_UP completes the key pair; its return value is ignored.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
    }

    /**
     * Builds a queue in which each Song's title is its id, so assertPlaying can take the id as the
     * expected title. The bundle names MainActivity as the source. It sets player and view as a
     * side effect and returns the controller so tests can pause or deliver new intents.
     */
    private ActivityController<VideoPlayerActivity> open(int index, String... ids) {
        ArrayList<Song> songs = new ArrayList<>();
        for (String id : ids) {
            Song song = new Song();
            song.video_id = id;
            song.title = id;
            songs.add(song);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("INTENT_KEY_ARRAY_LIST", songs);
        bundle.putInt("INTENT_KEY_INDEX", index);
        bundle.putString("INTENT_KEY_FROM_ANYCLASS", MainActivity.class.getSimpleName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("INTENT_KEY_BUNDLE_DATA", bundle);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent);
        player = controller.setup().visible().get();
        view = player.findViewById(R.id.activity_videoplayer_videoview);
        return controller;
    }

    private void assertPlaying(String videoId, int itag, String title) {
        // For example, song QTuvqCdmPG0 with itag 18 gives base + "media/QTuvqCdmPG0/18.mp4".
        String url = server.baseUrl() + "media/" + videoId + "/" + itag + ".mp4";
        // The URL match and state 2 must hold in the same poll, within 15 seconds, before the id
        // and title are compared.
        assertTrue(Host.waitUntil(() -> url.equals(AppConfig2.currentVideoUrl) && view.getCurrentState() == 2, 15000));
        assertEquals(videoId, AppConfig2.currentVideoId);
        assertEquals(title, ((TextView) player.findViewById(R.id.activity_videoplayer_textview_title)).getText().toString());
    }

    /**
     * Wraps the checked CanceledException in an AssertionError, so a canceled action fails the
     * test without a throws clause.
     */
    private static void send(PendingIntent action) {
        try {
            action.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }
}
