/*
 * Drives DataScreen through its menu, a fix sent over TCP and touch gestures, and judges the
 * outcome by counting pixels of one colour in the rendered plan view: white for text such as the
 * no-data message or the changing scale, green for plotted points. Each test starts the screen
 * with AppTestBase.start and relies on resetApp afterwards. Where a state must outlive the
 * process, restart checks it over the stored values. Port 8093 is the default listen port that
 * startShowsNoDataAndMenuAndListens confirms.
 */
package com.jalleza.tcpplanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The plan view screen: start, screenshot, exit, clear, and the view kept across restarts.
 */
public class DataScreenTest extends AppTestBase {
    /**
     * A single fix whose leaf elements are the name, latitude, longitude and altitude; boatA is
     * drawn green once it arrives.
     */
    static final String FIX = "<Fix><Name>boatA</Name><Latitude>51.5</Latitude><Longitude>-0.12</Longitude><Altitude>12</Altitude></Fix>";

    // white pixels in the band of rows [top, bottom) of the plan view
    static int whiteIn(Bitmap b, int top, int bottom) {
        // Copies rows top to bottom-1 across the full width, so bottom must be greater than top
        // and within the bitmap. For a view 800 rows high, the middle is 400 and the band checked
        // for the no-data text is rows 370 to 409.
        return count(Bitmap.createBitmap(b, 0, top, b.getWidth(), bottom - top), Color.WHITE);
    }

    @Test
    public void startShowsNoDataAndMenuAndListens() throws Exception {
        start();
        Menu menu = shadowOf(screen).getOptionsMenu();
        // Exactly four items, each of which must also be visible.
        assertEquals(4, menu.size());
        for (int id : new int[]{R.id.settings, R.id.clear, R.id.screenshot, R.id.exit}) assertTrue(menu.findItem(id).isVisible());
        Bitmap view = draw(screen.planView);
        int middle = view.getHeight() / 2;
        assertTrue("no data text", whiteIn(view, middle - 30, middle + 10) > 0);
        // The listen port defaults to 8093, and the socket below connects only if a server listens
        // there; otherwise ConnectException fails the test.
        assertEquals("8093", model().getStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT));
        new Socket("127.0.0.1", 8093).close();
    }

    @Test
    public void screenshotSavesPngOrSaysItFailed() throws Exception {
        start();
        shadowOf(screen).clickMenuItem(R.id.screenshot);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message, message.startsWith("Screenshot saved: "));
        // The saved path is everything after the message prefix.
        byte[] bytes = Files.readAllBytes(Paths.get(message.substring("Screenshot saved: ".length())));
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The image has the decor view's width, so it holds the whole window and not only the plan
        // view.
        assertEquals(screen.getWindow().getDecorView().getWidth(), png.getWidth());

        // a file standing where the data folder goes makes the save fail
        File files = screen.getFilesDir();
        // The folder is emptied first because File.delete fails on a directory that still has
        // entries; a plain file then takes its name.
        for (File f : files.listFiles()) f.delete();
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(screen).clickMenuItem(R.id.screenshot);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Screenshot could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitClosesSocketsAndStoresValues() throws Exception {
        start();
        // A value changed just before Exit must come back after restart, which shows that Exit
        // stores values; refused shows that the listen socket closed.
        model().setStringValue(DataModelMgr.E_DT_SIM_HDG, "45.0");
        shadowOf(screen).clickMenuItem(R.id.exit);
        assertTrue(screen.isFinishing());
        refused(8093);
        restart();
        assertEquals("45.0", model().getStringValue(DataModelMgr.E_DT_SIM_HDG));
    }

    @Test
    public void clearRemovesPointsAlsoAfterReturn() throws Exception {
        start();
        send(8093, FIX);
        // The fix arrives on the server's thread and is plotted through the main looper, so this
        // waits until the first green pixel appears.
        waitFor(() -> count(draw(screen.planView), Color.GREEN) > 0);
        shadowOf(screen).clickMenuItem(R.id.clear);
        assertEquals(0, count(draw(screen.planView), Color.GREEN));
        // A full stop and restart, as on a return from another screen, must not bring the cleared
        // points back.
        controller.pause().stop().restart().start().resume();
        assertEquals(0, count(draw(screen.planView), Color.GREEN));
        assertTrue("no data text again", whiteIn(draw(screen.planView), screen.planView.getHeight() / 2 - 30, screen.planView.getHeight() / 2 + 10) > 0);
    }

    static MotionEvent touch(int action, float... xy) {
        // xy holds x0, y0, x1, y1 and so on, giving one pointer per pair with ids 0 to n-1. Down
        // time and event time are both now, and the event comes from a touchscreen with precision
        // 1 and no meta state, button state or flags.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void pinchAndDragChangeTheViewWhichIsKept() throws Exception {
        start();
        PlanView view = screen.planView;
        double scale = view.pos2pixsf;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // Pointer index 1 is shifted into the action bits, so the second finger lands at (200,
        // 200) while the first stays down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
        // The fingers spread from 100 px apart to 300 px apart over three moves, a pinch outwards.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 200, 220, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 200, 280, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 200, 300, 200));
        // While the pinch lasts, white text is expected in the top 60 rows, and once the fingers
        // lift those rows hold no white.
        assertTrue("changing scale text", whiteIn(draw(view), 0, 60) > 0);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200, 300, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 200));
        assertEquals(0, whiteIn(draw(view), 0, 60));
        assertTrue(view.pos2pixsf > scale);

        // A one-finger drag of 50 px to the right must shift vblhc.x.
        double x = view.vblhc.x;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 200));
        assertNotEquals(x, view.vblhc.x, 1e-9);

        // The corner and scale read here must match the new screen after the process restarts, to
        // within 1e-9.
        Coordinate corner = view.vblhc;
        scale = view.pos2pixsf;
        restart();
        assertEquals(corner.x, screen.planView.vblhc.x, 1e-9);
        assertEquals(corner.y, screen.planView.vblhc.y, 1e-9);
        assertEquals(scale, screen.planView.pos2pixsf, 1e-9);
    }
}
