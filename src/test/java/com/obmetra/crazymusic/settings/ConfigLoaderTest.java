/*
 * Checks that the database schema is copied into place and that ConfigLoader saves a server config
 * to preferences and t_category, then loads those preferences back into AppConfig2's static
 * fields. setUp prepares the database before every test. CONFIG is one complete config whose
 * values each map to a checkable result, and removing a section from it shows when the data is not
 * marked complete.
 */
package com.obmetra.crazymusic.settings;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obmetra.crazymusic.data.DatabaseHelper;
import com.obmetra.crazymusic.data.Preferences;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
    /**
     * download_count is negative and the us rank playlist is plain text, so the tests can see that
     * the first is saved as 0 and the second is kept as given.
     */
    private static final String CONFIG = "{\"playlist\":{\"genre\":{"
            + "\"jp\":{\"genreList\":[{\"count\":12,\"cover\":\"http://127.0.0.1/c1.png\",\"en_name\":\"Pop\",\"name\":\"ポップ\",\"playlist\":\"PLjp1\"},"
            + "{\"count\":8,\"cover\":\"\",\"en_name\":\"Rock\",\"name\":\"ロック\",\"playlist\":\"PLjp2\"}]},"
            + "\"us\":{\"genreList\":[{\"count\":5,\"cover\":\"http://127.0.0.1/c3.png\",\"en_name\":\"Jazz\",\"name\":\"ジャズ\",\"playlist\":\"PLus1\"}]}},"
            + "\"rank\":{\"jp\":{\"playlist\":\"PLrankjp\"},\"us\":{\"playlist\":\"top hits\"},\"kr\":{\"playlist\":\"PLrankkr\"}}},"
            + "\"guide\":{\"enable\":true,\"title\":\"T\",\"content\":\"C\",\"url\":\"http://127.0.0.1/g\",\"ok\":\"OK\",\"cancel\":\"No\",\"schema\":\"s\",\"guide_version\":\"2\"},"
            + "\"advert\":{\"banner\":1,\"list\":0,\"fullscreen\":1,\"rectangle\":0,\"all\":1},"
            + "\"function\":{\"background_play\":1,\"download\":1,\"review_require\":0,\"tweet_require\":1,"
            + "\"review_url\":\"http://127.0.0.1/review\",\"tweet_url\":\"http://127.0.0.1/tweet\",\"download_count\":-5},"
            + "\"privacy\":{\"privacy_en\":\"http://127.0.0.1/en\",\"privacy_jp\":\"http://127.0.0.1/jp\"},"
            + "\"review_version\":\"1.0.0\",\"current_version\":\"1.2.0\",\"video_quality\":36}";

    private Context context;
    private Preferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = new Preferences(context);
        // Run before every test so the tables exist for both ConfigLoader and the row counts.
        new DatabaseHelper(context).prepareDatabase();
    }

    @Test
    public void prepareDatabaseCopiesTheSchemaFromAssets() {
        assertTrue(context.getDatabasePath("CrazyMusic.db").exists());
        Cursor c = new DatabaseHelper(context).getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('t_video','t_playlist','t_category')", null);
        // All three names must be found among the tables listed in sqlite_master.
        assertEquals(3, c.getCount());
        c.close();
    }

    @Test
    public void serverDataIsSavedAndRestored() {
        new ConfigLoader(context).applyServerData(JSON.parseObject(CONFIG));

        assertTrue(preferences.getBoolean("PREF_KEY_COMMONDATA_EXIST"));
        assertTrue(preferences.getBoolean("PREF_KEY_BGPLAY_ENABLE"));
        // advert.list is 0 in CONFIG, so this flag is false, while banner, fullscreen and all are
        // 1.
        assertFalse(preferences.getBoolean("PREF_KEY_ADLIST_VALID"));
        assertEquals(0, preferences.getInt("PREF_KEY_DOWNLOAD_LIMIT"));
        assertEquals("2", preferences.getString("PREF_KEY_GUIDEAPP_VERSION"));
        // jp has two genreList entries and us has one, so each genre becomes one row.
        assertEquals(2, new DatabaseHelper(context).countRows("SELECT * FROM t_category WHERE f_country='jp'"));
        assertEquals(1, new DatabaseHelper(context).countRows("SELECT * FROM t_category WHERE f_country='us'"));

        // Blanked first, so the checks below pass only if loadFromPrefs sets them again from what
        // applyServerData saved.
        AppConfig2.usPlaylistId = "";
        AppConfig2.videoQuality = 0;
        AppConfig2.adFullscreenValid = false;
        new ConfigLoader(context).loadFromPrefs();
        assertEquals("top hits", AppConfig2.usPlaylistId);
        assertEquals(36, AppConfig2.videoQuality);
        assertTrue(AppConfig2.adFullscreenValid);
        assertEquals("http://127.0.0.1/jp", AppConfig2.privacyUrlJp);
    }

    @Test
    public void aConfigWithoutASectionIsNotMarkedComplete() {
        JSONObject config = JSON.parseObject(CONFIG);
        // Dropping only the privacy section is enough to keep the completion flag false.
        config.remove("privacy");
        new ConfigLoader(context).applyServerData(config);
        assertFalse(preferences.getBoolean("PREF_KEY_COMMONDATA_EXIST"));
    }
}
