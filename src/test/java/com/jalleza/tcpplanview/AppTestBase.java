/*
 * Shared harness for the app's Robolectric tests. start builds DataScreen through its whole
 * lifecycle, and openSettings and backToPlanView move between DataScreen and SettingsScreen in the
 * order Android moves activities. restart destroys the screen, clears all static state through
 * resetApp and starts again. resetApp also runs after each test, so the open TCP servers, the
 * simulator and the listed instance fields never carry into the next test. The static helpers send
 * raw text to a local port, check that a port refuses connections, pump the main looper until a
 * condition holds, and render a view to a bitmap whose pixels of one colour can be counted.
 */
package com.jalleza.tcpplanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts DataScreen as the host does and gives the app's singletons back between runs, as a new
 * process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The plan view's controller, set by start and replaced on each restart.
     */
    ActivityController<DataScreen> controller;
    DataScreen screen;

    /**
     * Set by openSettings; backToPlanView pauses, stops and destroys it, so it must only be called
     * after openSettings.
     */
    ActivityController<SettingsScreen> settings;

    // Settings from the menu, as the user opens it
    SettingsView openSettings() {
        // The plan view is paused before Settings is created and stopped only after Settings is
        // set up, which is the order Android uses when one activity starts another.
        shadowOf(screen).clickMenuItem(R.id.settings);
        controller.pause();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Fails unless the menu item started SettingsScreen; this works only because start cleared
        // the intents launched earlier.
        assertEquals(SettingsScreen.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsScreen.class, intent).setup();
        controller.stop();
        // The SettingsView is taken as the only child of the content frame, so the cast fails if
        // Settings lays out anything else there.
        return (SettingsView) ((ViewGroup) settings.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    void backToPlanView() {
        settings.pause();
        // The plan view runs restart, start and resume before Settings is stopped and destroyed,
        // as on a return from a child activity.
        controller.restart().start().resume();
        settings.stop().destroy();
    }

    // an entry of the settings list as the list shows it now
    static ViewGroup row(SettingsView list, int group, int child) {
        // Asks the list's adapter for the row at group and child, marked as not the last child and
        // with no view to recycle.
        return (ViewGroup) list.listAdapter.getChildView(group, child, false, null, list);
    }

    // taps the switch of a settings entry
    static void toggle(SettingsView list, int group, int child) {
        // Child 1 of the row is taken to be the switch; performClick runs its click handling as a
        // tap would.
        row(list, group, child).getChildAt(1).performClick();
    }

    DataModelMgr model() {
        return DataModelMgr.getInstance();
    }

    DataScreen start() {
        controller = Robolectric.buildActivity(DataScreen.class).setup();
        screen = controller.get();
        // Dropping these intents lets getNextStartedActivity in openSettings return the Settings
        // intent and not a permission request.
        shadowOf(screen.getApplication()).clearNextStartedActivities();   // the permission requests
        return screen;
    }

    // the app's process ends and starts again over the same stored values
    DataScreen restart() throws Exception {
        // The screen goes all the way to destroy before the singletons are cleared, so the new
        // start reads only what was stored.
        controller.pause().stop().destroy();
        resetApp();
        return start();
    }

    @After
    public void resetApp() throws Exception {
        // The simulator is stopped while its instance can still be reached, because the loop below
        // clears its instance field.
        PositionSimulator.getInstance().stop();
        // The keys are copied into a list first so the loop does not iterate the map that
        // deleteInstance works on.
        for (Object port : new ArrayList<Object>(((Map<?, ?>) field(TCPServer.class, "servers").get(null)).keySet())) {
            TCPServer.deleteInstance((Integer) port);
        }
        // Each class's private static field named instance is set to null; a class without such a
        // field makes getDeclaredField throw.
        for (Class<?> c : new Class<?>[]{DataModelMgr.class, DataScreenCache.class, PositionSimulator.class, NetworkMgr.class, AndroidUtils.class}) {
            field(c, "instance").set(null, null);
        }
        // These statics outlive an activity, so they are put back to the values the tests start
        // from.
        Geodetic.utmZone = 0;
        SettingsAdapter.lastExpandedGroup = -1;
    }

    /**
     * getDeclaredField finds only fields declared in c itself, not inherited ones, and
     * setAccessible lets private statics be read and set.
     */
    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // the points received for a data name, null before its first fix
    static CoordinateCache cache(String name) {
        // Reads the private static map of point caches by data name; Map.get gives null for a name
        // never received. Failures are rethrown unchecked so the method can run inside the
        // BooleanSupplier lambdas passed to waitFor.
        try {
            return (CoordinateCache) ((Map<?, ?>) field(DataScreenCache.class, "caches").get(null)).get(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(int port, String message) throws Exception {
        // Each message uses its own connection, written as UTF-8, flushed and closed by
        // try-with-resources.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            out.write(message.getBytes("UTF-8"));
            out.flush();
        }
    }

    static void refused(int port) throws Exception {
        // A successful connect means the port still listens and the test fails; only
        // ConnectException counts as refused, and other IO errors propagate.
        try {
            new Socket("127.0.0.1", port).close();
            fail("port " + port + " still accepts connections");
        } catch (ConnectException expected) {
        }
    }

    // runs the UI thread until the condition holds, failing after 5 s
    static void waitFor(BooleanSupplier condition) throws Exception {
        // The condition is checked before any idling, so one already true returns at once. The 10
        // ms sleep lets the server's threads deliver, and idle then runs the main-looper tasks
        // they posted.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void idleFor(int seconds) {
        // Advances the paused looper's clock and runs the tasks that fall due in that span,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size; a view not yet laid out has width or height 0
        // and Bitmap.createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int count(Bitmap bitmap, int colour) {
        // Pixels are compared as exact ARGB ints, so an anti-aliased edge pixel that is partly
        // green is not counted as Color.GREEN.
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) if (bitmap.getPixel(x, y) == colour) n++;
        }
        return n;
    }
}
