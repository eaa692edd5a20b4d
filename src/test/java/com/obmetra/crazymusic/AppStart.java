/*
 * Starts the local server and points the app at it, then launches from SplashActivity through to
 * MainActivity. It waits three seconds, saves the screen as a PNG and prints the visible texts.
 */
package com.obmetra.crazymusic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obmetra.crazymusic.localserver.Host;
import com.obmetra.crazymusic.localserver.LocalServer;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): the app from its launcher, against the local server; not a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.start();
        server.pointAppAt();
        Host.bindServices();
        MainActivity main = Host.launch(Robolectric.buildActivity(SplashActivity.class));
        // Host.launch gives null when the splash never reached MainActivity.
        if (main == null) {
            throw new AssertionError("SplashActivity did not open MainActivity");
        }
        // The condition is never true, so this only lets 3000 ms pass for loading and layout.
        Host.waitUntil(() -> false, 3000);
        View root = main.getWindow().getDecorView();
        // The decor view's size follows the qualifiers: 360 by 640 dp at xhdpi, which has twice as
        // many pixels, gives 720 by 1280.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and its target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(root, texts);
        System.out.println("Screen written to target/start.png; visible texts:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        server.stop();
    }
}
