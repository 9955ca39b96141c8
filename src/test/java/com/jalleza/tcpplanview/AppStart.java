package com.jalleza.tcpplanview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (not a test): does the host's part, launching DataScreen as Android does, keeps
 * it running for -Dseconds so that fixes sent to the listen port are taken in and plotted, then
 * picks Screenshot from the menu and prints the message that the app shows, then picks Exit.
 * Run: mvn test -Dtest=AppStart -Dseconds=60
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        DataScreen screen = Robolectric.buildActivity(DataScreen.class).setup().get();
        Menu menu = shadowOf(screen).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) System.out.println("Menu item: " + menu.getItem(i).getTitle());
        System.out.println("Listening on TCP port " + DataModelMgr.getInstance().getStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT)
                + " for " + System.getProperty("seconds", "30") + " s");
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "30"));
        while (System.currentTimeMillis() < end) {
            // the UI thread's work and clock go on in step with real time
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(screen).clickMenuItem(R.id.screenshot);
        shadowOf(Looper.getMainLooper()).idle();
        String message = ShadowToast.getTextOfLatestToast();
        System.out.println(message);
        // the app's data folder goes with the host: keep a copy of the PNG
        Path png = Paths.get(message.substring(message.lastIndexOf(' ') + 1));
        if (Files.exists(png)) System.out.println("Copied to " + Files.copy(png, Paths.get("target", png.getFileName().toString())).toAbsolutePath());
        shadowOf(screen).clickMenuItem(R.id.exit);
    }
}
